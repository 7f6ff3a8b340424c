/*
 * Shows seller services as cards, each opening its own screen with the clear-top and clear-task
 * flags, while the toolbar arrow returns to MainHome. The stored language is applied before the
 * layout is inflated, and the arrow direction follows that same language.
 */
package com.drarevel.mongezpay.activities.SellerService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Deposits.UploadReceipt;
import com.drarevel.mongezpay.activities.MainHome;

import java.util.Locale;

public class SellerServiceCategory extends AppCompatActivity {
    private CardView cardView_convertCredit, cardView_creditAgent, cardView_newCenter;
    private Toolbar toolbar;
    private CardView card_uploadReciept;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the inflated layout resolves its strings in the stored
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_seller_service);
        init();
        onclick();
    }

    private void init()
    {
        cardView_convertCredit=(CardView) findViewById(R.id.creditConvert);
        cardView_creditAgent=(CardView) findViewById(R.id.agentCredit);
        cardView_newCenter=(CardView) findViewById(R.id.newCenter);
        card_uploadReciept=(CardView)findViewById(R.id.upload_receipts);

        toolbar=(Toolbar) findViewById(R.id.toolbar_cat_seller);
        assign();
    }
    private void  assign()
    {
        // Only "en" gets the left arrow. Every other code, including the default "ar", gets the
        // right arrow.
        if(getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }
    private void onclick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(SellerServiceCategory.this, MainHome.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);startActivity(intent);
            }
        });
        cardView_creditAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SellerServiceCategory.this, CreditAgents.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);startActivity(intent);
            }
        });
        cardView_convertCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(SellerServiceCategory.this, CreditTransfer.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);startActivity(intent);
            }
        });
        cardView_newCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(SellerServiceCategory.this,CreateNewCenter.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The new-center card is the only one that passes an extra, with key typeOp and
                // value "inSystem".
                intent.putExtra("typeOp","inSystem");
                startActivity(intent);
            }
        });

        card_uploadReciept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(SellerServiceCategory.this, UploadReceipt.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);startActivity(intent);

            }
        });

    }
    /**
     * Builds a Configuration holding only the stored locale, sets it as the default Locale, and
     * applies it to this activity's resources.
     */
    private void loadLanguage(){
        String lang = getLangCode();
        Locale locale =new Locale(lang);
        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }
    /**
     * Falls back to "ar" when no language has been stored under key_lang.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        String langCode = preferences.getString("key_lang","ar");
        return langCode;
    }
}

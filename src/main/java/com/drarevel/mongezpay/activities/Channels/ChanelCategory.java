/*
 * Shows the channel-subscription menu. loadLanguage switches the resources to the stored language
 * before inflation, and assign picks the back arrow and hides the single channel card when the
 * stored privilege list marks service 127 as off. onClick sends back navigation to Home and the
 * card to BeinSportInquiry.
 */
package com.drarevel.mongezpay.activities.Channels;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the channel subscriptions; the card is hidden when its privilege is stored as "false".
 */
public class ChanelCategory extends AppCompatActivity {

    private Toolbar  toolbar;
    /**
     * Starts visible and is only ever hidden, never shown again, while this screen lives.
     */
    private CardView cardBeinSport;
    private Locale   locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_chanel_category);
        // init runs assign, so the card's visibility is settled before its click listener is
        // attached.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_channels);
        cardBeinSport = findViewById(R.id.card_beinSport);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        ArrayList<String> list = getListFromPreference();
        // Each stored entry yields a flag (Turn) and a service id. An empty or missing set hides
        // nothing, and the set's lack of order does not matter because only one id is checked.
        for (int i = 0; i < list.size(); i++) {
            String Turn = progressDialog.getString(list.get(i));
            String serviceID = progressDialog.getInt(list.get(i));
            // 127 is the service BeinSportInquiry enquires.
            if (serviceID.equals("127") && Turn.equals("false")) {
                cardBeinSport.setVisibility(View.GONE);
            }
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always goes to Home, whichever screen opened this one.
                Intent intent = new Intent(ChanelCategory.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardBeinSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BeinSportInquiry sets its own title and service id, so no extras are needed.
                Intent intent = new Intent(ChanelCategory.this, BeinSportInquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Returns a new list, which is empty when "arr_priviliage" was never stored. Copying the set
     * also keeps callers from changing the set that getStringSet returned, which must not be
     * modified.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }
}

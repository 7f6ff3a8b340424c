/*
 * Shows one offer's image, title and details, all taken from intent extras that Offers.Click
 * supplies. onCreate inflates the layout and init binds the views. assign then reads the extras,
 * sets the toolbar arrow from the saved language code, wires back navigation through OnClick and
 * fills the views in setData.
 */
package com.drarevel.mongezpay.activities.Offers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.mongezpay.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class OfferDetails extends AppCompatActivity {
    ImageView ImageOffer;
    TextView TitleOffer, detailsOffer;
    Toolbar toolbar;
    TextView TitleTx;
    String ImageUrl;
    String Title;
    String Details;
    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        init();
    }

    private void init() {
        ImageOffer = findViewById(R.id.Offer_Image);
        TitleOffer = findViewById(R.id.Title_Offer);
        detailsOffer = findViewById(R.id.DetailsOffer);
        toolbar=findViewById(R.id.toolbar_home);
        assign();

    }

    private void assign() {
        // These keys must match the extras Offers.Click puts: ImageUrl, Title and Details.
        ImageUrl=getIntent().getStringExtra("ImageUrl");
        Title=getIntent().getStringExtra("Title");
        Details=getIntent().getStringExtra("Details");
        if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }


        OnClick();
        setData();
    }

    private void OnClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the Offers list, with flags asking the system to clear existing
                // activities.
                Intent intent = new Intent(OfferDetails.this, Offers.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void setData() {

        Log.e("** ImageMe","https://wallet-service.example//DepositsPhoto/"+ImageUrl);
        // Picasso loads the image asynchronously into the ImageView. ImageUrl already carries the
        // server prefix added in Offers.getSlider, so it is loaded as given.
        Picasso.with(this).load(ImageUrl).into(ImageOffer);
        TitleOffer.setText(Title);
        detailsOffer.setText(Details);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", 0);
        // Falls back to "ar" when nothing is saved; only "en" selects the left arrow in assign.
        return sharedPreferences.getString("key_lang", "ar");


    }
}

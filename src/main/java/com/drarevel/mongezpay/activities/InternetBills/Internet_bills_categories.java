/*
 * Shows one card per internet service and sends the agent on to that service's inquiry screen.
 * assign reads the privilege keys saved in pref_privilage and takes a Turn value and a service id
 * for each key. It hides the card of every id whose Turn is "false"; ids without a card change
 * nothing. onClick then wires the toolbar back to Home. Through setInquiry it wires each card to
 * its inquiry screen, passing the card's title in the language loaded in onCreate.
 */
package com.drarevel.mongezpay.activities.InternetBills;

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
 * Lists the internet services and hides each card whose privilege is stored as "false". Every card
 * passes its title to the inquiry screen, which picks the service from that title.
 */
public class Internet_bills_categories extends AppCompatActivity {

    Toolbar  toolbar;
    CardView cardEtisalat, cardLinkdotnet, cardTedata, cardTedataDis, cardEtislatKh, cardAdslNor;
    CardView cardDistributorNor, cardNewWe, cardManualNewWe, cardAlfager, cardOrangeDsl, cardVodafoneDsl;
    ProgressDialog p;
    /**
     * Turn and serviceID are overwritten on each pass of the loop in assign and are not read
     * anywhere else.
     */
    String   Turn;
    String   serviceID;
    Locale   locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView: the titles sent to Internet_bills_inquire are compared
        // there with strings resolved in the same language.
        loadLanguage();
        setContentView(R.layout.activity_internet_bills_categories);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_internet_categories);
        cardEtisalat = findViewById(R.id.card_etisalat_net);
        cardLinkdotnet = findViewById(R.id.card_linkdotnet);
        cardTedata = findViewById(R.id.card_tedata);
        cardTedataDis = findViewById(R.id.card_tedata_dis);
        cardEtislatKh = findViewById(R.id.card_etislat_kh);
        cardAdslNor = findViewById(R.id.card_adsl_nor);
        cardDistributorNor = findViewById(R.id.card_distrubutor_nor);
        cardNewWe = findViewById(R.id.card_newWe);
        cardManualNewWe = findViewById(R.id.card_manualNewWe);
        cardAlfager = findViewById(R.id.card_alfager);
        cardOrangeDsl = findViewById(R.id.card_orangeDsl);
        cardVodafoneDsl = findViewById(R.id.card_vodafoneDsl);
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; the default "ar" and any other code get the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        p = new ProgressDialog(this);
        // These are Home's twelve internet ids, so all cards are hidden exactly when Home drops
        // the internet tile.
        ArrayList<String> list = getListFromPreference();
        for (int i = 0; i < list.size(); i++) {
            Turn = p.getString(list.get(i));
            serviceID = p.getInt(list.get(i));
            // Only the exact text "false" hides a card; any other Turn value skips to the next key
            // and leaves the card shown.
            if (!Turn.equals("false")) {
                continue;
            }
            // Ids are compared as strings and each one maps to a single card, so a key with, say,
            // id "3" and Turn "false" hides only cardTedata.
            if (serviceID.equals("36")) {
                cardEtisalat.setVisibility(View.GONE);
            } else if (serviceID.equals("8")) {
                cardLinkdotnet.setVisibility(View.GONE);
            } else if (serviceID.equals("3")) {
                cardTedata.setVisibility(View.GONE);
            } else if (serviceID.equals("33")) {
                cardTedataDis.setVisibility(View.GONE);
            } else if (serviceID.equals("2")) {
                cardEtislatKh.setVisibility(View.GONE);
            } else if (serviceID.equals("126")) {
                cardAdslNor.setVisibility(View.GONE);
            } else if (serviceID.equals("125")) {
                cardDistributorNor.setVisibility(View.GONE);
            } else if (serviceID.equals("195")) {
                cardNewWe.setVisibility(View.GONE);
            } else if (serviceID.equals("34")) {
                // The manual We payment is inquired as service 196, which has no privilege of its
                // own; 34 is the one internet id left without a card.
                cardManualNewWe.setVisibility(View.GONE);
            } else if (serviceID.equals("211")) {
                cardAlfager.setVisibility(View.GONE);
            } else if (serviceID.equals("31")) {
                cardOrangeDsl.setVisibility(View.GONE);
            } else if (serviceID.equals("129")) {
                cardVodafoneDsl.setVisibility(View.GONE);
            }
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the task makes Home the only screen left, so going back from Home does
                // not return here.
                Intent intent = new Intent(Internet_bills_categories.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        setInquiry(cardEtisalat, Internet_bills_inquire.class, R.string.etisalat);
        setInquiry(cardLinkdotnet, Internet_bills_inquire.class, R.string.linkdotnet);
        setInquiry(cardTedata, Internet_bills_inquire.class, R.string.tedata);
        setInquiry(cardTedataDis, Internet_bills_inquire.class, R.string.tedata_dis);
        setInquiry(cardEtislatKh, Internet_bills_inquire.class, R.string.etislat_kh);
        setInquiry(cardAdslNor, Internet_bills_inquire.class, R.string.adsl_nor);
        setInquiry(cardDistributorNor, Internet_bills_inquire.class, R.string.distrubutor_nor);
        setInquiry(cardNewWe, Internet_bills_inquire.class, R.string.newWe);
        setInquiry(cardManualNewWe, Internet_bills_inquire.class, R.string.manualNewWe);
        setInquiry(cardAlfager, Internet_bills_inquire.class, R.string.alfager);
        // The DSL screens carry their own fixed service ids and only show the title.
        setInquiry(cardOrangeDsl, InquiryOrangeDSL.class, R.string.orangeDsl);
        setInquiry(cardVodafoneDsl, InquiryVodafoneDsl.class, R.string.vodafoneDsl);
    }

    /**
     * Internet_bills_inquire picks the service id from the "title" extra, so the title must be the
     * very string it compares with.
     */
    private void setInquiry(CardView card, final Class<?> target, final int title) {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // target is the shared inquiry screen or one of the DSL screens. The title is
                // resolved when the card is clicked, from resources already set to the stored
                // language.
                Intent intent = new Intent(Internet_bills_categories.this, target);
                intent.putExtra("title", getResources().getString(title));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        // Sets the default locale and this activity's resources to the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language has been stored.
        return preferences.getString("key_lang", "ar");
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // A missing set gives an empty list, so every card stays visible. The order of the copied
        // set does not matter because assign handles each key on its own.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }
}

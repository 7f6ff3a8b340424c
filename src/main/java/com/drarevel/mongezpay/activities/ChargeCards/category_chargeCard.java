/*
 * Shows the charge-card operators as four cards. assign creates p and picks the back arrow, then
 * getPrivilage hides each card whose service id (10, 42, 43, 44) is stored with the flag "false".
 * onclick gives each visible card a listener that opens charge_cards with that card's key_card
 * number, and sends back navigation to Home.
 */
package com.drarevel.mongezpay.activities.ChargeCards;

import android.content.Context;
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
 * Menu of charge-card operators; an operator whose privilege is stored as "false" is hidden.
 */
public class category_chargeCard extends AppCompatActivity {

    Toolbar  toolbar;
    CardView card_vod, card_orange, card_etislat, card_we;
    ProgressDialog p;
    /**
     * Turn and serviceID hold only the entry last read by getPrivilage and mean nothing outside
     * that loop.
     */
    String   Turn;
    String   serviceID;
    Locale   myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_charge_card);
        init();
        // Must follow init: the cards are found there, and p is created in assign, which init
        // calls.
        getPrivilage();
        onclick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_cat_chargeCards);
        card_vod = findViewById(R.id.card_cards_vod);
        card_orange = findViewById(R.id.card_cards_orange);
        card_etislat = findViewById(R.id.card_cards_etislat);
        card_we = findViewById(R.id.card_cards_we);
        assign();
    }

    private void assign() {
        p = new ProgressDialog(this);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    /**
     * The ids are the service ids charge_cards uses for each key_card value.
     */
    private void getPrivilage() {
        // A card stays visible unless an entry with its id reads "false"; ids that are absent, or
        // an empty list, hide nothing. For example, an entry for 42 flagged "false" hides
        // card_orange alone, and a later entry for the same id cannot show it again.
        ArrayList<String> array_List = getListFromPreference();
        for (int i = 0; i < array_List.size(); i++) {
            Turn = p.getString(array_List.get(i));
            serviceID = p.getInt(array_List.get(i));
            if (serviceID.equals("10") && Turn.equals("false")) {
                card_vod.setVisibility(View.GONE);
            } else if (serviceID.equals("42") && Turn.equals("false")) {
                card_orange.setVisibility(View.GONE);
            } else if (serviceID.equals("43") && Turn.equals("false")) {
                card_etislat.setVisibility(View.GONE);
            } else if (serviceID.equals("44") && Turn.equals("false")) {
                card_we.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hidden cards also get listeners, but a card set to GONE cannot be tapped.
     */
    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_chargeCard.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // charge_cards tells the operators apart by key_card: 1 vod, 2 orange, 3 etislat, 4 we.
        setCard(card_vod, 1);
        setCard(card_orange, 2);
        setCard(card_etislat, 3);
        setCard(card_we, 4);
    }

    /**
     * key is final so the anonymous listener can capture it; each card gets its own listener bound
     * to its own number.
     */
    private void setCard(CardView card, final int key) {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_chargeCard.this, charge_cards.class);
                intent.putExtra("key_card", key);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Applied in onCreate before setContentView, so the layout inflates in the stored language.
     */
    private void loadLanguage() {
        myLocale = new Locale(getLangCode());
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Gives an empty list when nothing was stored, so getPrivilage then hides no card.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<String>();
        if (set != null) {
            list = new ArrayList<String>(set);
        }
        return list;
    }
}

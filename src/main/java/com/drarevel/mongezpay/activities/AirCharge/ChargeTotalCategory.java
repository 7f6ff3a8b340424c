/*
 * Shows three carrier cards that each open AirChargeTotal with a ServiceID extra of "26", "40" or
 * "41", and hides any card whose flag in the saved privilege set is "false". The saved language
 * sets the locale before the layout is inflated and picks the direction of the toolbar arrow,
 * whose click goes back to category_airCharge. Both the back and card navigations clear the task,
 * so the opened screen starts a fresh back stack.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ChargeTotalCategory extends AppCompatActivity {

    /**
     * Each card is tied to one service id, cardVod to 26, cardOrange to 40 and cardEtislat to 41,
     * both when hiding and when passing the extra.
     */
    CardView cardVod,cardOrange,cardEtislat;

    Locale locale;
    Toolbar toolbar;

    String serviceID, Turn;
    ProgressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_total_category);

        // init finds the views and runs assign, so the cards are already hidden before onClick
        // attaches listeners.
        init();
        onClick();
    }

    private void init() {
        cardEtislat = findViewById(R.id.card_charge_etislat);
        cardVod = findViewById(R.id.card_charge_vod);
        cardOrange = findViewById(R.id.card_charge_orange);
        toolbar = findViewById(R.id.toolbar_cat_air_charging);
        assign();

    }

    private void assign() {
        //toolbar
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        p = new ProgressDialog(this);
        ArrayList<String> list = getListFromPreference();

        // Hide the cards whose privilege is turned off
        for (int i = 0; i < list.size(); i++) {
            // Both values come from the same privilege entry through p; here the id is taken from
            // p.getInt rather than by stripping digits, and it is compared as a string.
            Turn = p.getString(list.get(i));
            serviceID = p.getInt(list.get(i));

            // A card is hidden only when its id matches and its flag is exactly "false"; for
            // example an entry with id "40" and flag "false" hides cardOrange and leaves the other
            // two as laid out.
            if (serviceID.equals("26")&&Turn.equals("false")) {
                cardVod.setVisibility(View.GONE);
            }else if (serviceID.equals("40")&&Turn.equals("false")) {
                cardOrange.setVisibility(View.GONE);
            }else if (serviceID.equals("41")&&Turn.equals("false")) {
                cardEtislat.setVisibility(View.GONE);
            }
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, category_airCharge.class);
                // CLEAR_TASK with CLEAR_TOP empties the back stack, so back from
                // category_airCharge does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                // The same id that decides this card's visibility is passed on as a string extra.
                intent.putExtra("ServiceID","26");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID","40");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardEtislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeTotalCategory.this, AirChargeTotal.class);
                intent.putExtra("ServiceID","41");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }

    //set language based on language code
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    //Language Code
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage",
                Activity.MODE_PRIVATE);
        // A set that was never saved gives an empty list, so no card is hidden.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if(set!=null){
            list = new ArrayList<>(set);
        }
        return list;
    }

}

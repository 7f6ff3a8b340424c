/*
 * Shows the bill categories as three cards, hides each card whose stored privilege entry is
 * "false", and opens GeneralFacilitiesCompanies with the chosen category's id and localized name.
 * onCreate applies the saved language before inflating the layout. init then finds the views and
 * runs assign, and only after that does onClick attach listeners, so the cards already exist by
 * the time either step touches them. The language code and the privilege set come from two
 * separate SharedPreferences files and are read again on each call.
 */
package com.drarevel.mongezpay.activities.GeneralFacilities;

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

public class GeneralFacilitesCategory extends AppCompatActivity {

    private CardView cardElectricity, cardGas, cardWater;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be set before setContentView so that the layout and its strings inflate
        // in the saved language rather than the device language.
        loadLanguage();
        setContentView(R.layout.activity_general_facilites_category);

        init();
        onClick();
    }

    private void init() {
        cardElectricity = findViewById(R.id.electricityBills);
        cardGas = findViewById(R.id.gasBills);
        cardWater = findViewById(R.id.waterBills);
        toolbar = findViewById(R.id.toolbar_generalFacilities);
        assign();
    }

    private void assign() {
        // Only the code "en" gets the left arrow; the default "ar" and any other stored code get
        // the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // This instance is used here only as the source of the stored privilege values that
        // getString returns.
        ProgressDialog progressDialog =new ProgressDialog(this);

        // hide the bill categories whose privilege is stored as "false"
        ArrayList<String> list = getListFromPreference();
        // When no privilege set is stored the list is empty, so all three cards stay visible.
        for (int i = 0 ; i < list.size() ; i++){
            String x = progressDialog.getString(list.get(i));
            // Every non-digit is stripped, so a key such as "bill_234" yields "234"; a key whose
            // digits form any other number, or that has no digits, matches no branch and hides
            // nothing.
            String y = list.get(i).replaceAll("[^0-9]","");

            // A card is hidden only when the value is exactly "false"; any other value keeps it
            // shown.
            if (y.equals("25") && x.equals("false")){
                cardElectricity.setVisibility(View.GONE);
            }else if (y.equals("234") && x.equals("false")){
                cardWater.setVisibility(View.GONE);
            }else if (y.equals("232") && x.equals("false")){
                cardGas.setVisibility(View.GONE);
            }
        }

    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitesCategory.this, Home.class);
                // Back starts Home with the clear-top and clear-task flags instead of finishing
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardElectricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
                // This id must be one of the three that GeneralFacilitiesCompanies maps to a URL;
                // the name is resolved now, so it is already in the current locale.
                intent.putExtra("billsID", "25");
                intent.putExtra("billsName", getResources().getString(R.string.electricity_Bills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", "234");
                intent.putExtra("billsName", getResources().getString(R.string.waterBills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        cardGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GeneralFacilitesCategory.this, GeneralFacilitiesCompanies.class);
                intent.putExtra("billsID", "232");
                intent.putExtra("billsName", getResources().getString(R.string.gasBills));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }


    private void loadLanguage() {

        // Builds the locale from the stored code alone, with no country, and also makes it the
        // process default.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");

    }


    public ArrayList<String>  getListFromPreference(){
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // The null default turns an absent set into an empty list; order does not matter to
        // assign, because each entry is checked on its own.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            list = new ArrayList<>(set);
        }
        return list;
    }

}

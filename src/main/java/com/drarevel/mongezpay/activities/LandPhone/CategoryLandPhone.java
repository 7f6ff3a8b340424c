/*
 * Shows a land-phone category screen with one bill card, hidden when a stored privilege entry for
 * service 1 holds "false". Tapping the card opens the bill screen, and the toolbar arrow goes back
 * to Home; both clear the task. onCreate applies the saved language before inflating the layout so
 * resources load in that locale. init then finds the views that onClick needs, so it must run
 * first.
 */
package com.drarevel.mongezpay.activities.LandPhone;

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

public class CategoryLandPhone extends AppCompatActivity {
    Toolbar toolbar;
    CardView line_landPhone;
    Locale locale;
    ProgressDialog p;
  String Turn;
  String serviceID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_land_phone);
        init();
        onClick();
    }

    private void init() {
        toolbar =(Toolbar) findViewById(R.id.toolbar_cat_landPhone);
        line_landPhone=(CardView)findViewById(R.id.LandPhoneBill);
        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right arrow.
        if(getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        p = new ProgressDialog(this);
        ArrayList <String> privilage = getListFromPreference();
        // An empty list skips the loop, leaving the card visible.
        for (int i = 0; i < privilage.size(); i++) {
            Turn = p.getString(privilage.get(i));
            // Strips every non-digit, so "service1" gives "1", but "a1b2" gives "12" and does not
            // match.
            serviceID = privilage.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("1")) {
                // Only the exact string "false" hides the card; nothing in this loop shows it
                // again.
                if (Turn.equals("false")) {
                    line_landPhone.setVisibility(View.GONE);
                }
            }}
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryLandPhone.this, Home.class);
                // Clearing the task means Back from Home will not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        line_landPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryLandPhone.this, Land_phone_bill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This must finish before setContentView, or the layout inflates with the previous locale.
        getResources().updateConfiguration(config,getResources().
                getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang",0);
        return sharedPreferences.getString("key_lang","ar");
    }


    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", 0);
        Set<String> privilage = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> PrivilageList = new ArrayList<String>();
        // With no saved set, getStringSet returns null and the empty list is kept.
        if (privilage != null) {
            PrivilageList = new ArrayList<>(privilage);
        }

        return PrivilageList;
    }
}

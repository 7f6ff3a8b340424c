/*
 * Shows a screen with two entries that each open Broker_announcement, passing key_broker 1 or 2 so
 * that screen can tell which one was tapped. On create it applies the saved language before
 * inflating the layout and sends the toolbar back button to Home. It then reads the saved
 * privilege set and hides each entry whose service id is switched off. The language code and
 * privilege set come from SharedPreferences written elsewhere; this screen only reads them.
 */
package com.drarevel.mongezpay.activities.Advertisment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Broker extends AppCompatActivity {
    TextView broker_announcement,broker_alex_only;
    Toolbar toolbar;
    Locale locale;
    String serviceID, Turn;
    ProgressDialog p;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the strings and resources of
        // the saved locale.
        loadLanguage();
        setContentView(R.layout.activity_broker);

        //Toolbar
        toolbar = findViewById(R.id.inter_billstoolbar);
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broker.this,  Home.class);
                // CLEAR_TASK together with NEW-style CLEAR_TOP drops the whole back stack, so Home
                // becomes the only screen and pressing back there does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Only "en" gets the left arrow; any other saved code, including the "ar" default, gets
        // the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        broker_announcement = findViewById(R.id.announcement);
        broker_alex_only = findViewById(R.id.broker_alex_only);

        broker_alex_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broker.this,  Broker_announcement.class);
                intent.putExtra("key_broker",1);
                startActivity(intent);
            }
        });
        broker_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broker.this,  Broker_announcement.class);
                intent.putExtra("key_broker",2);
                startActivity(intent);
            }
        });

        p = new ProgressDialog(this);
        ArrayList<String> list = getListFromPreference();

        // Hide the entries whose privilege is turned off
        for (int i = 0; i < list.size(); i++) {
            Turn = p.getString(list.get(i));
            String str = list.get(i);
            // Strips every non-digit from the entry, so an entry such as "x23y" yields "23"; only
            // ids 23 and 24 are acted on and any other entry is ignored.
            serviceID = str.replaceAll("[^0-9]", "");
            // A view is hidden only when its flag reads exactly "false", and nothing here shows it
            // again, so one false entry for an id is enough to hide it.
            if (serviceID.equals("23")&&Turn.equals("false")) {
                broker_alex_only.setVisibility(View.GONE);
            }else if (serviceID.equals("24")&&Turn.equals("false")) {
                broker_announcement.setVisibility(View.GONE);
            }
        }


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
        // A set that was never saved gives an empty list, so the loop runs zero times and both
        // entries keep their layout visibility; the copy has no fixed order, which does not matter
        // because each id is checked on its own.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if(set!=null){
            list = new ArrayList<>(set);
        }
        return list;
    }
}

/*
 * Menu screen for the air-charge services, each tile starting its own screen. onCreate applies the
 * saved language, inflates the layout, then init binds every view and calls assign to create p and
 * pick the arrow icon. getPrivilage then hides tiles whose service is switched off, and onclick
 * wires the listeners. getPrivilage needs both the views and p, so it must come after init.
 */
package com.drarevel.mongezpay.activities.AirCharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class category_airCharge extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Clickable rows; each matching card_* view is hidden together with its row.
     */
    LinearLayout vod, orange, we, etislat;
    CardView card_vod, card_orange, card_we, card_etislat, card_total, cardMardVod;
    CardView airChargeExcelSheet, cardMardEtisalat, chargeOrangeAhsanNas;
    CardView renewEtisalat, renewVodafone, renewOrangeBundles;
    /**
     * Used only in getPrivilage, to look up a flag and a service id for each stored privilege
     * name.
     */
    ProgressDialog p;
    /**
     * Turn and serviceID hold only the entry being examined and are overwritten on each loop pass.
     */
    String Turn;
    String serviceID;
    Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_air_charge);
        init();
        getPrivilage();
        onclick();
    }

    /**
     * For each stored privilege name, the flag and id come from p, and the matching tile is hidden
     * only when the flag is exactly "false". Example: an entry with serviceID "37" and Turn
     * "false" hides orange and card_orange. Tiles stay visible when no entry names their id, when
     * the flag has any other value, or when no privilege set is saved, because the list is then
     * empty. card_total and airChargeExcelSheet are never checked, so they always show.
     */
    private void getPrivilage() {
        ArrayList<String> array_List = getListFromPreference();
        for (int i = 0; i < array_List.size(); i++) {
            Turn = p.getString(array_List.get(i));
            serviceID = p.getInt(array_List.get(i));
            // Ids are compared as strings; a given entry hides at most one tile group because of
            // the else-if chain.
            if (serviceID.equals("7") && Turn.equals("false")) {
                vod.setVisibility(View.GONE);
                card_vod.setVisibility(View.GONE);
            } else if (serviceID.equals("37") && Turn.equals("false")) {
                orange.setVisibility(View.GONE);
                card_orange.setVisibility(View.GONE);
            } else if (serviceID.equals("39") && Turn.equals("false")) {
                etislat.setVisibility(View.GONE);
                card_etislat.setVisibility(View.GONE);
            } else if (serviceID.equals("38") && Turn.equals("false")) {
                we.setVisibility(View.GONE);
                card_we.setVisibility(View.GONE);
            }else if (serviceID.equals("278")&& Turn.equals("false")) {
                cardMardVod.setVisibility(View.GONE);
            }else if (serviceID.equals("279")&& Turn.equals("false")) {
                cardMardEtisalat.setVisibility(View.GONE);
            }else if (serviceID.equals("376")&& Turn.equals("false")) {
                chargeOrangeAhsanNas.setVisibility(View.GONE);
            }else if (serviceID.equals("526")&& Turn.equals("false")) {
                renewEtisalat.setVisibility(View.GONE);
            }else if (serviceID.equals("550")&& Turn.equals("false")) {
                renewVodafone.setVisibility(View.GONE);
            }else if (serviceID.equals("791")&& Turn.equals("false")) {
                renewOrangeBundles.setVisibility(View.GONE);
            }
        }
    }



    public void init() {
        vod = findViewById(R.id.charge_vod);
        orange = findViewById(R.id.charge_orange);
        we = findViewById(R.id.charge_we);
        etislat = findViewById(R.id.charge_etislat);
        toolbar = findViewById(R.id.toolbar_cat_air_charging);

        card_vod = findViewById(R.id.card_charge_vod);
        card_orange = findViewById(R.id.card_charge_orange);
        card_we = findViewById(R.id.card_charge_we);
        card_etislat = findViewById(R.id.card_charge_etislat);
        card_total = findViewById(R.id.card_charge_total);
        cardMardEtisalat = findViewById(R.id.chargeMardEtisalat);
        cardMardVod = findViewById(R.id.chargeMardVod);
        chargeOrangeAhsanNas = findViewById(R.id.chargeOrangeAhsanNas);
        renewEtisalat = findViewById(R.id.renewEtislat);
        renewVodafone = findViewById(R.id.renewVodafone);
        airChargeExcelSheet = findViewById(R.id.airChargeExcelSheet);
        renewOrangeBundles = findViewById(R.id.renewOrangeBundles);
        // Called here so p and the toolbar icon exist before getPrivilage runs.
        assign();
    }

    private void onclick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, Home.class);
                // Returns to Home in a fresh task, clearing the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // The four rows all open air_charge and differ only by "key": vod 1, orange 2, etislat 3,
        // we 4. This is the value add_contact later forwards back.
        vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 1);
                startActivity(intent);
            }
        });

        orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 2);
                startActivity(intent);
            }
        });

        etislat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 3);
                startActivity(intent);
            }
        });

        we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, air_charge.class);
                intent.putExtra("key", 4);
                startActivity(intent);
            }
        });

        // No flags here, so this menu stays under ChargeTotalCategory, unlike the CLEAR_TASK
        // launches, which remove it.
        card_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, ChargeTotalCategory.class);
                startActivity(intent);
            }
        });

        cardMardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, ChargeVodafoneMard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cardMardEtisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, ChargeEtisalatMard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        chargeOrangeAhsanNas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, ChargeOrangeAhsnNas.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        airChargeExcelSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, AirChargeUsingExelSheet.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        renewEtisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RenewFlex serves two tiles, told apart by the ServiceName and ServiceID extras.
                // The ServiceID strings 526 and 550 match the ids getPrivilage checks for these
                // tiles.
                Intent intent = new Intent(category_airCharge.this, RenewFlex.class);
                intent.putExtra("ServiceName",getResources().getString(R.string.renewEtisalat));
                intent.putExtra("ServiceID","526");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
         renewVodafone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(category_airCharge.this, RenewFlex.class);
                intent.putExtra("ServiceName",getResources().getString(R.string.renewVodafone));
                intent.putExtra("ServiceID","550");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        renewOrangeBundles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tile's visibility is checked under id 791, but no extras are passed when it
                // is launched.
                Intent intent = new Intent(category_airCharge.this, MobileBillsOrange.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    private void assign() {
        p = new ProgressDialog((this));
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void loadLanguage() {
        myLocale = new Locale(getLangCode());
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String key = prefs.getString("key_lang", "ar");
        return key;
    }

    /**
     * Reads the "arr_priviliage" set from "pref_privilage" and copies it into a list, or returns
     * an empty list when it is missing. A Set has no defined order, but order does not matter here
     * because each entry hides its tile on its own.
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

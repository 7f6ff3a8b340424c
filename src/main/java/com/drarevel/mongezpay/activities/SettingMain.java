package com.drarevel.mongezpay.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.fragments.fragment_navigation.frg_newTicket;

import java.util.Locale;

/**
 * Settings: the language every screen loads ("lang"/"key_lang") and the printer every payment
 * screen prints on ("printer_shared"/"printerType"). It also opens the support ticket form
 * (frg_newTicket), whose own toolbar leads back to MainHome.
 */
public class SettingMain extends AppCompatActivity {

    private Toolbar         toolbar;
    private RadioGroup      groupLang,groupPrinter;
    private RadioButton     radioArabic,radioEnglish,radioWireless,radioBluetooth;
    private CardView        newTicket;
    private LinearLayout    linSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_setting_main);
        init();
        onClick();
    }

    private void init() {
        toolbar         = findViewById(R.id.toolbar_setting);
        groupLang       = findViewById(R.id.group_lang);
        groupPrinter    = findViewById(R.id.group_printer);
        radioArabic     = findViewById(R.id.radio_arabic);
        radioEnglish    = findViewById(R.id.radio_english);
        radioWireless   = findViewById(R.id.radio_wireless);
        radioBluetooth  = findViewById(R.id.radio_bluetooth);
        newTicket       = findViewById(R.id.card_newTicket);
        linSetting      = findViewById(R.id.lin_setting);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
            radioEnglish.setChecked(true);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
            radioArabic.setChecked(true);
        }

        // Same default as the payment screens: the terminal's built-in printer, "wireless".
        if (getPrinterType().equals("bluetooth")) {
            radioBluetooth.setChecked(true);
        } else {
            radioWireless.setChecked(true);
        }
    }

    // The listeners are attached after assign() has checked the stored choices, so those checks
    // do not write anything back.
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainHome();
            }
        });

        groupLang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String lang = checkedId == R.id.radio_english ? "en" : "ar";
                getSharedPreferences("lang", Context.MODE_PRIVATE).edit().putString("key_lang", lang).apply();
                // Reopened so loadLanguage applies the new locale to this screen too; the other
                // screens load it when they start.
                Intent intent = new Intent(SettingMain.this, SettingMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        groupPrinter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "wireless" prints on printer_type2.Printer, "bluetooth" goes through PrinterUtils.
                String type = checkedId == R.id.radio_bluetooth ? "bluetooth" : "wireless";
                getSharedPreferences("printer_shared", MODE_PRIVATE).edit().putString("printerType", type).apply();
            }
        });

        newTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket form brings its own toolbar, so the settings with this screen's
                // toolbar are hidden.
                linSetting.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_setting, new frg_newTicket());
                transaction.commit();
            }
        });
    }

    // MainHome opened this screen in a cleared task, so Back would otherwise leave the app.
    @Override
    public void onBackPressed() {
        openMainHome();
    }

    private void openMainHome() {
        Intent intent = new Intent(SettingMain.this, MainHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private String getPrinterType() {
        return getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}

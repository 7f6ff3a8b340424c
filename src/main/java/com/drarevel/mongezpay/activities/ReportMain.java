/*
 * Shows the reports menu and swaps in one report at a time. onCreate applies the language stored
 * under "lang"/"key_lang", inflates the layout, binds the views and picks the toolbar arrow from
 * that same code, then wires the toolbar and the two cards. Tapping a card hides the menu block
 * and replaces R.id.frame_reports with a new report fragment. The toolbar arrow and the Back key
 * both lead to openMainHome.
 */
package com.drarevel.mongezpay.activities;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.fragments.fragment_navigation.frg_daily_credit;
import com.drarevel.mongezpay.fragments.fragment_navigation.frg_new_report;

import java.util.Locale;

/**
 * Reports menu: daily totals (frg_daily_credit) and the transactions report (frg_new_report).
 * The chosen fragment takes the whole screen in R.id.frame_reports; its own toolbar leads back to
 * MainHome.
 */
public class ReportMain extends AppCompatActivity {

    /**
     * Bound once in init; linReports is hidden when a report is shown, and nothing in this class
     * makes it visible again.
     */
    private Toolbar         toolbar;
    private CardView        dailyCredit,newReport;
    private LinearLayout    linReports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_report_main);
        init();
        onClick();
    }

    private void init() {
        toolbar     = findViewById(R.id.toolbar_reports);
        dailyCredit = findViewById(R.id.card_dailyCredit);
        newReport   = findViewById(R.id.card_newReport);
        linReports  = findViewById(R.id.lin_reports);
        assign();
    }

    private void assign() {
        // Only "en" reads left to right and gets the left arrow; any other code, including the
        // default "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainHome();
            }
        });
        dailyCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance on each tap, so a report always opens with fresh state and a
                // second tap replaces the first.
                show(new frg_daily_credit());
            }
        });
        newReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new frg_new_report());
            }
        });
    }

    // The fragments bring their own toolbar, so the menu with this screen's toolbar is hidden.
    private void show(Fragment fragment) {
        linReports.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is not added to the back stack; Back never reaches it because onBackPressed
        // is overridden.
        transaction.replace(R.id.frame_reports, fragment);
        transaction.commit();
    }

    // MainHome opened this screen in a cleared task, so Back would otherwise leave the app.
    @Override
    public void onBackPressed() {
        openMainHome();
    }

    /**
     * The toolbar arrow and the Back key both end here.
     */
    private void openMainHome() {
        Intent intent = new Intent(ReportMain.this, MainHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void loadLanguage() {
        // Locale.setDefault also changes the process-wide default, so formatting done elsewhere
        // follows the same language.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // The same code drives both loadLanguage and assign, so the text and the arrow direction
        // always agree.
        return preferences.getString("key_lang", "ar");
    }
}

package com.drarevel.mongezpay.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.AirCharge.air_charge;
import com.drarevel.mongezpay.activities.ChargeCards.charge_cards;

import java.util.Locale;

/**
 * Closing screen of every payment. keyR names the service that was paid; typeR is the service's
 * title for most callers, and the screen's own key for air_charge and charge_cards, which can be
 * reopened from here for another operation of the same kind.
 */
public class Result extends AppCompatActivity {

    private Toolbar     toolbar;
    private TextView    txtMessage,txtService;
    private Button      btnAgain,btnHome;
    private String      keyR;
    private Object      typeR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_result);
        init();
        onClick();
    }

    private void init() {
        toolbar     = findViewById(R.id.toolbar_result);
        txtMessage  = findViewById(R.id.txt_result_message);
        txtService  = findViewById(R.id.txt_result_service);
        btnAgain    = findViewById(R.id.btn_result_again);
        btnHome     = findViewById(R.id.btn_result_home);
        assign();
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        keyR  = getIntent().getStringExtra("keyR");
        // Callers put typeR either as a String title or as an int key, so it is read untyped.
        typeR = getIntent().getExtras() == null ? null : getIntent().getExtras().get("typeR");

        txtMessage.setText(getResources().getString(R.string.paiddone));
        // Some callers put a service id such as "292" in typeR instead of a title; only a title
        // is shown.
        if (typeR instanceof String && !((String) typeR).matches("[0-9]*")) {
            txtService.setText((String) typeR);
        } else {
            txtService.setVisibility(View.GONE);
        }

        // Only air_charge ("1" with an int key) and charge_cards ("2") pass what their screen
        // needs to open again; the other services start from the services menu.
        if (!canRepeat()) {
            btnAgain.setVisibility(View.GONE);
        }
    }

    private boolean canRepeat() {
        return keyR != null && (keyR.equals("1") || keyR.equals("2")) && typeR instanceof Integer;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });
        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (keyR.equals("1")) {
                    intent = new Intent(Result.this, air_charge.class);
                    intent.putExtra("key", (Integer) typeR);
                } else {
                    // The card value chosen before is selected again through SpinnerPosition.
                    intent = new Intent(Result.this, charge_cards.class);
                    intent.putExtra("key_card", (Integer) typeR);
                    intent.putExtra("SpinnerPosition", getIntent().getIntExtra("SpinnerPosition", 0));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    // Back goes to the services menu below and closes the paid screen instead of showing it again.
    @Override
    public void onBackPressed() {
        openHome();
    }

    private void openHome() {
        Intent intent = new Intent(Result.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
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

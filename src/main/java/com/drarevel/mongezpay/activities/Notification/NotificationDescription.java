/*
 * Shows a single notification's title and description, both passed in by the launching intent,
 * under a toolbar whose back arrow returns to Home. onCreate applies the saved language before
 * inflating the layout, then init binds the views, assign fills them and onClick wires the
 * toolbar. The language code stored in the "lang" preferences picks both the locale and the
 * direction of the arrow.
 */
package com.drarevel.mongezpay.activities.Notification;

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

import java.util.Locale;

public class NotificationDescription extends AppCompatActivity {
    TextView textView_title,textView_desc;
    String title,desc ;
    Toolbar toolbar;
    Locale locale ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the resources of the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_notification_description);
        init();
        onClick();

    }

    private void init() {
        textView_desc=findViewById(R.id.descNotification);
        textView_title=findViewById(R.id.titleNotification);
        toolbar=findViewById(R.id.toolbarNotification);
        assign();
    }

    private void assign() {
        // These keys must match the extras NotificationList.moveNextPage puts; an absent extra
        // gives null here.
        title=getIntent().getStringExtra("titleNotification");
        desc=getIntent().getStringExtra("descNotification");

        textView_title.setText(title);
        textView_desc.setText(desc);
        // Only the code "en" gets the left arrow; any other code, including the default "ar", gets
        // the right one.
        if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationDescription.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", 0);
        // Falls back to "ar" when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");


    }

}

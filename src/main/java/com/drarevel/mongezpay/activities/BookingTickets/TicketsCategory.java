/*
 * Shows a grid of ticket-service cards and opens the enquiry screen for whichever card is tapped.
 * onCreate applies the saved language first, then init looks up the views and calls assign, which
 * picks the toolbar arrow and hides cards through getPrivilege; only after that does onClick
 * attach listeners. Each card sends a fixed service id and a display name to TicketsEnquiry. The
 * id that a card sends must match the id that getPrivilege checks before hiding that same card.
 * Language and permission flags are both read from SharedPreferences.
 */
package com.drarevel.mongezpay.activities.BookingTickets;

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

public class TicketsCategory extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * One card per bookable service; each is hidden or wired by matching on the same service id
     * string.
     */
    private CardView cinemaCom,egyptAir,airCairo,alarabia,nesma,ehgazly,goBus,blueBus,otobeesy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout and every getString call use the saved
        // locale rather than the device default.
        loadLanguage();
        setContentView(R.layout.activity_category_tickets);

        // init must come first: onClick dereferences the toolbar and card fields that init fills,
        // and would throw a NullPointerException on null fields otherwise.
        init();
        onClick();
    }

    private void init() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_tickets);
        cinemaCom=(CardView)findViewById(R.id.cinemaCom);
        egyptAir=(CardView)findViewById(R.id.egyptAir);
        airCairo=(CardView)findViewById(R.id.airCairo);
        alarabia=(CardView)findViewById(R.id.alarabiaAir);
        nesma=(CardView)findViewById(R.id.nesmaAir);
        ehgazly=(CardView)findViewById(R.id.e7gazly);
        goBus=(CardView)findViewById(R.id.goBus);
        blueBus=(CardView)findViewById(R.id.blue_bus);
        otobeesy=(CardView)findViewById(R.id.otobeesy);
        // Called from inside init so that the arrow choice and the card hiding run only after
        // every field has been looked up.
        assign();
    }

    private void assign() {
        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right arrow to suit a right-to-left layout.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Runs once per onCreate, so permission changes stored while this screen is open only take
        // effect when it is recreated.
        getPrivilege();
    }

    private void onClick(){
        // The toolbar arrow goes back to Home with clear-top and clear-task flags instead of
        // calling finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TicketsCategory.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Each of the nine card listeners builds the same intent and differs only in the serviceID
        // and serviceName extras, which TicketsEnquiry reads back under those exact keys.
        cinemaCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Sent as a String, not an int, because TicketsEnquiry reads it with
                // getStringExtra and posts it unchanged as ServiceId.
                intent.putExtra("serviceID","240");
                intent.putExtra("serviceName",getResources().getString(R.string.cinemacom));
                startActivity(intent);
            }
        });
        egyptAir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","241");
                intent.putExtra("serviceName",getResources().getString(R.string.egyptAir));
                startActivity(intent);
            }
        });
        airCairo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","242");
                intent.putExtra("serviceName",getResources().getString(R.string.airCairo));
                startActivity(intent);
            }
        });
        alarabia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","243");
                intent.putExtra("serviceName",getResources().getString(R.string.alarabia));
                startActivity(intent);
            }
        });
        nesma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","244");
                intent.putExtra("serviceName",getResources().getString(R.string.nesma));
                startActivity(intent);
            }
        });
        ehgazly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","245");
                intent.putExtra("serviceName",getResources().getString(R.string.ehgazly));
                startActivity(intent);
            }
        });
        goBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","246");
                intent.putExtra("serviceName",getResources().getString(R.string.goBus));
                startActivity(intent);
            }
        });
        blueBus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // This id and 597 lie outside the 240–246 run, but getPrivilege still has a
                // matching branch for each, so the card can be hidden.
                intent.putExtra("serviceID","543");
                intent.putExtra("serviceName",getResources().getString(R.string.bookingBlueBus));
                startActivity(intent);
            }
        });
        otobeesy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(TicketsCategory.this,TicketsEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID","597");
                intent.putExtra("serviceName",getResources().getString(R.string.bookingBlueBus));
                startActivity(intent);
            }
        });
    }

    /**
     * Hides cards the user may not use: for each stored service name, two values are read through
     * the ProgressDialog helper, and a card is hidden when the id matches it and the flag string
     * is exactly "false".
     */
    private void getPrivilege(){
        ProgressDialog dialog=new ProgressDialog(this);
        ArrayList<String> serviceNames=getListFromPreference();
        // Set order is unspecified, but order does not matter because each id matches at most one
        // branch and hiding is never undone here.
        for(int i=0; i<serviceNames.size(); i++){
            String name=dialog.getString(serviceNames.get(i));
            String id=dialog.getInt(serviceNames.get(i));

            // Both parts must hold: a matching id with any flag other than "false", such as "true"
            // or an empty string, leaves the card visible.
            if(id.equals("240") && name.equals("false")){
                cinemaCom.setVisibility(View.GONE);
            }
            else if(id.equals("241") && name.equals("false")){
                egyptAir.setVisibility(View.GONE);
            }
            else if(id.equals("242") && name.equals("false")){
                airCairo.setVisibility(View.GONE);
            }
            else if(id.equals("243") && name.equals("false")){
                alarabia.setVisibility(View.GONE);
            }
            else if(id.equals("244") && name.equals("false")){
                nesma.setVisibility(View.GONE);
            }
            else if(id.equals("245") && name.equals("false")){
                ehgazly.setVisibility(View.GONE);
            }
            else if(id.equals("246") && name.equals("false")){
                goBus.setVisibility(View.GONE);
            }
            else if(id.equals("543") && name.equals("false")){
                blueBus.setVisibility(View.GONE);
            }
            else if(id.equals("597") && name.equals("false")){
                otobeesy.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Returns the saved set of service names as a list so getPrivilege can index it; the list is a
     * new copy on every call.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences appSharedPrefs = getSharedPreferences("pref_privilage", 0);
        Set<String> query= appSharedPrefs.getStringSet("arr_priviliage",null);// 2nd parameter is the default value of the preference
        ArrayList<String> list=new ArrayList<>();
        // With no saved set the list stays empty, so the loop in getPrivilege does nothing and
        // every card remains visible.
        if (query!=null) list=new ArrayList<>(query);
        return list;
    }

    /**
     * Replaces the resources' configuration with one carrying only the saved locale and also sets
     * the JVM default locale.
     */
    private void loadLanguage(){
        Locale locale= new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration=new Configuration();
        configuration.locale=locale;
        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language was saved, so a fresh install uses Arabic strings and
     * the right-pointing arrow.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",0);
        return preferences.getString("key_lang","ar");
    }

}

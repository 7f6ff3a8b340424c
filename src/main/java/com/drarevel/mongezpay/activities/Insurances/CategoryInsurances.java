/*
 * Shows a menu of insurance service cards and opens the inquiry screen for whichever card is
 * tapped. onCreate applies the stored language first, then inflates the layout, binds every card,
 * hides cards whose service privilege is stored as off, and attaches the click handlers. Each card
 * passes a fixed numeric service ID and a localized display name to InquiryInsurances, so a card,
 * its ID in assign and its ID in onClick must stay matched. The language code and the privilege
 * set both come from SharedPreferences, and neither is written here.
 */
package com.drarevel.mongezpay.activities.Insurances;

import android.content.Context;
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

public class CategoryInsurances extends AppCompatActivity {

    Toolbar toolbar;
    CardView cardAlinaz, cardMasrAlhaya, cardEgyptianInsurance, cardSouthInsurance,
             printInsuranceNumber, generalAndPrivateBox, contractingInsurancePayments,
             workersLandTransportInsurance, carsInsurance, contractingProcessInsurance ;
    Locale locale;
    ProgressDialog progressDialog ;
    /**
     * Scratch values for the privilege loop in assign: they are overwritten on every iteration and
     * read nowhere else.
     */
    String serviceID , Turn ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with strings and direction for the
        // stored locale rather than the device locale.
        loadLanguage();
        setContentView(R.layout.activity_category_insurances);
        // Must run before onClick, because the listeners are attached to the views that init looks
        // up.
        init() ;
        onClick();
    }

    private void init() {
        cardAlinaz = findViewById(R.id.InsurancesAllianz) ;
        cardMasrAlhaya = findViewById(R.id.masrAlhaya);
        toolbar = findViewById(R.id.toolbar_insurances) ;
        cardEgyptianInsurance = findViewById(R.id.egyptian_insurance) ;
        cardSouthInsurance = findViewById(R.id.southInsurance) ;
        printInsuranceNumber = findViewById(R.id.printInsuranceNumber);
        generalAndPrivateBox = findViewById(R.id.generalAndPrivateBox) ;
        contractingInsurancePayments = findViewById(R.id.contractingInsurancePayments);
        workersLandTransportInsurance = findViewById(R.id.workersLandTransportInsurance) ;
        carsInsurance = findViewById(R.id.carsInsurance) ;
        contractingProcessInsurance = findViewById(R.id.contractingProcessInsurance);
        assign() ;
    }

    private void assign() {
        // Only "en" gets the left arrow. Any other code, including the default "ar", gets the
        // right arrow, which suits a right-to-left layout.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Created here only so that its getString can be used for the per-service lookup in the
        // loop below.
        progressDialog = new ProgressDialog(this) ;

        // Hide the cards of services whose privilege is switched off
        ArrayList<String> arrList = getListFromPreference() ;
        // An empty list, for example when no privilege set has been saved, skips the loop and
        // leaves every card visible.
        for (int i = 0; i< arrList.size(); i++){
            // Looks up the stored on/off value for this privilege entry, using the whole entry
            // string as the key.
            Turn = progressDialog.getString(arrList.get(i)) ;
            // Keeps only the digits of the entry to get the service ID. For example, "svc_220"
            // becomes "220", which matches the Allianz card.
            serviceID = arrList.get(i).replaceAll("[^0-9]","") ;

            // A card is hidden only when its ID matches and the value is exactly "false". Any
            // other value, or an ID not listed here, leaves the cards as they are. Cards start
            // visible, so hiding is the only change this loop makes.
            if (serviceID.equals("220") && Turn.equals("false")){
                cardAlinaz.setVisibility(View.GONE);
            }
            else if (serviceID.equals("419") && Turn.equals("false")){
                cardMasrAlhaya.setVisibility(View.GONE);
            }
            else if (serviceID.equals("219") && Turn.equals("false")){
                cardEgyptianInsurance.setVisibility(View.GONE);
            }
            else if (serviceID.equals("540") && Turn.equals("false")){
                cardSouthInsurance.setVisibility(View.GONE);
            }
            else if (serviceID.equals("814") && Turn.equals("false")){
                printInsuranceNumber.setVisibility(View.GONE);
            }
            else if (serviceID.equals("815") && Turn.equals("false")){
                generalAndPrivateBox.setVisibility(View.GONE);
            }
            else if (serviceID.equals("816") && Turn.equals("false")){
                contractingInsurancePayments.setVisibility(View.GONE);
            }
            else if (serviceID.equals("817") && Turn.equals("false")){
                workersLandTransportInsurance.setVisibility(View.GONE);
            }
            else if (serviceID.equals("818") && Turn.equals("false")){
                carsInsurance.setVisibility(View.GONE);
            }
            else if (serviceID.equals("819") && Turn.equals("false")){
                contractingProcessInsurance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the stored privilege entries as a list. It is empty when the set has never been
     * saved. Order follows the set's iteration order, which the loop in assign does not depend on.
     */
    public ArrayList<String> getListFromPreference(){
        Set<String> getStrList ;
        SharedPreferences preferences = getSharedPreferences("pref_privilage" , Context.MODE_PRIVATE) ;
        getStrList = preferences.getStringSet("arr_priviliage" ,null) ;
        ArrayList<String> selectedCities = new ArrayList<>() ;
        if (getStrList != null) {
            // The set is copied into a fresh list, so nothing the caller does to the list reaches
            // the stored set.
            selectedCities = new ArrayList<>(getStrList);
        } return selectedCities;
    }

    private void onClick() {
        // Back navigation starts Home with clear-top and clear-task flags instead of simply
        // finishing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // This card is the only one that adds clear-top and clear-task flags to its inquiry
        // intent. The other cards start InquiryInsurances without flags.
        cardAlinaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.InsurancesAllianz));
                // InquiryInsurances reads "ServiceID" and switches on it, so this string must
                // match the ID used to hide the card in assign.
                intent.putExtra("ServiceID","220");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The cards below follow the same pattern: a localized name plus the service ID that also
        // controls the card's visibility in assign.
        cardMasrAlhaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.masrAlhaya));
                intent.putExtra("ServiceID","419");
                startActivity(intent);
            }
        });
        cardEgyptianInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.egyptianInsurance));
                intent.putExtra("ServiceID","219");
                startActivity(intent);
            }
        });
        cardSouthInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.insurance_south));
                intent.putExtra("ServiceID","540");
                startActivity(intent);
            }
        });
        // IDs 814 to 819 are the services for which InquiryInsurances relabels its input as an
        // electronic payment number.
        printInsuranceNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.printInsuranceNumber));
                intent.putExtra("ServiceID","814");
                startActivity(intent);
            }
        });
        generalAndPrivateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.generalAndPrivateBox));
                intent.putExtra("ServiceID","815");
                startActivity(intent);
            }
        });
        contractingInsurancePayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.contractingInsurancePayments));
                intent.putExtra("ServiceID","816");
                startActivity(intent);
            }
        });
        workersLandTransportInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.workersLandTransportInsurance));
                intent.putExtra("ServiceID","817");
                startActivity(intent);
            }
        });
        carsInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.carsInsurance));
                intent.putExtra("ServiceID","818");
                startActivity(intent);
            }
        });
        contractingProcessInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CategoryInsurances.this, InquiryInsurances.class);
                intent.putExtra("ServiceName", getResources().getString(R.string.contractingProcessInsurance));
                intent.putExtra("ServiceID","819");
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the process default locale and updates this activity's resources. Strings looked up
     * afterwards, including the names placed in the intents, come out in the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode()) ;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Reads the saved language code from the "lang" preferences and falls back to "ar" when none
     * is stored.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang","ar") ;
    }
}

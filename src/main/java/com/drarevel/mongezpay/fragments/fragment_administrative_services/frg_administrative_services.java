/*
 * Builds the administrative-services screen with the same pattern as the donations screen. It
 * applies the saved language, inflates the layout, and then init finds the twelve cards and the
 * toolbar, picks the back-arrow direction and hides the cards denied by the stored privilege list.
 * onClick then routes each card to its own method on the Click_adminstrative listener and sends
 * the toolbar back to Home. setListener has to be called before the first tap, because the
 * handlers call itemClick without a null check. Language and privilege data are read from the same
 * preference files and keys the donations screen uses.
 */
package com.drarevel.mongezpay.fragments.fragment_administrative_services;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_administrative_services extends Fragment {
    /**
     * One card per administrative service, all assigned in init. Each one maps to exactly one
     * listener method in onClick.
     */
    private CardView passport, family_restriction, extract_a_success_statement,
            Commercial_Register_Extractor, National_ID_card,external_documentation_of_mechanized_birth_certificates,
            national_ID_card_Development_of_an_Alexandrian,
            first_birth_certificate,mechanical_birth_certificate,mechanical_marriage_certificate,
            mechanical_divorce_certificate,mechanical_death_certificate;
    private Toolbar toolbar;
    /**
     * Null until setListener runs, so a card tapped earlier throws a NullPointerException.
     */
    private Click_adminstrative itemClick;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflate so that the inflated text uses the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_adminstrative_services, container, false);
        init(view);
        onClick();

        return view;
    }



    private void init(View v) {
        passport = v.findViewById(R.id.passport);
        family_restriction = v.findViewById(R.id.family_restriction);
        extract_a_success_statement = v.findViewById(R.id.extract_a_success_statement);
        Commercial_Register_Extractor = v.findViewById(R.id.Commercial_Register_Extractor);
        National_ID_card = v.findViewById(R.id.National_ID_card);
        external_documentation_of_mechanized_birth_certificates = v.findViewById(R.id.external_documentation_of_mechanized_birth_certificates);
        national_ID_card_Development_of_an_Alexandrian = v.findViewById(R.id.national_ID_card_Development_of_an_Alexandrian);
        first_birth_certificate = v.findViewById(R.id.first_birth_certificate);
        mechanical_birth_certificate = v.findViewById(R.id.mechanical_birth_certificate);
        mechanical_marriage_certificate = v.findViewById(R.id.mechanical_marriage_certificate);
        mechanical_divorce_certificate = v.findViewById(R.id.mechanical_divorce_certificate);
        mechanical_death_certificate = v.findViewById(R.id.mechanical_death_certificate);
        // The toolbar must be found before the arrow is chosen. privilege runs last, once every
        // card field is set.
        toolbar = v.findViewById(R.id.toolbar_admins);
        //check if language english change arrow to left
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        privilege();


    }


    private void onClick() {
        // Starts a fresh Home activity rather than returning through the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                startActivity(intent);
            }
        });

        // Listener method names differ from the card names; for example, the passport card calls
        // click_TravelPermit. The pairing is defined only here.
        passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              itemClick.click_TravelPermit();
            }
        });

        family_restriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_family_restrication();
            }
        });

        extract_a_success_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_extract_success_report();
            }
        });

        Commercial_Register_Extractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_commerical_reg_extract();
            }
        });

        National_ID_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_nationaID();
            }
        });

        external_documentation_of_mechanized_birth_certificates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.external_doc();
            }
        });

        national_ID_card_Development_of_an_Alexandrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_ID_Alex();
            }
        });

        first_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_firstBirth();
            }
        });

        mechanical_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_mechnicalBirth();
            }
        });

        mechanical_marriage_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_marriage();
            }
        });

        mechanical_divorce_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_divorce();
            }
        });

        mechanical_death_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_Death_certificate();
            }
        });

    }

    //check for privilege
    private void privilege(){
        // Used only to look up each entry's value via getString; no dialog is shown here.
        ProgressDialog p = new ProgressDialog(getActivity());
        String Turn;
        String serviceID;
        ArrayList<String> arr = getListFromPreference();
        // Each entry's id is the concatenation of its digits. An entry "a12" yields "12", which
        // hides Commercial_Register_Extractor when its value is "false". The ids 11 to 22 don't
        // follow the card order in init: 13, for instance, is the death certificate.
        for (int i = 0; i < arr.size(); i++) {
            Turn = p.getString(arr.get(i));
             serviceID = arr.get(i).replaceAll("[^0-9]", "");

            // Only the exact value "false" hides a card, and hidden cards are never made visible
            // again.
            if(serviceID.equals("11") && Turn.equals("false")) {
                passport.setVisibility(View.GONE);
            }else if(serviceID.equals("12") && Turn.equals("false")) {
                Commercial_Register_Extractor.setVisibility(View.GONE);
            }else if(serviceID.equals("13") && Turn.equals("false")) {
                mechanical_death_certificate.setVisibility(View.GONE);
            }else if(serviceID.equals("14") && Turn.equals("false")) {
                mechanical_divorce_certificate.setVisibility(View.GONE);
            }else if(serviceID.equals("15") && Turn.equals("false")) {
                external_documentation_of_mechanized_birth_certificates.setVisibility(View.GONE);
            }else if(serviceID.equals("16") && Turn.equals("false")) {
                extract_a_success_statement.setVisibility(View.GONE);
            }else if(serviceID.equals("17") && Turn.equals("false")) {
                family_restriction.setVisibility(View.GONE);
            }else if(serviceID.equals("18") && Turn.equals("false")) {
                first_birth_certificate.setVisibility(View.GONE);
            }else if(serviceID.equals("19") && Turn.equals("false")) {
                mechanical_marriage_certificate.setVisibility(View.GONE);
            }else if(serviceID.equals("20") && Turn.equals("false")) {
                mechanical_birth_certificate.setVisibility(View.GONE);
            }else if(serviceID.equals("21") && Turn.equals("false")) {
                National_ID_card.setVisibility(View.GONE);
            }else if(serviceID.equals("22") && Turn.equals("false")) {
                national_ID_card_Development_of_an_Alexandrian.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces any earlier listener and must run before the first tap.
     */
    public void setListener(Click_adminstrative listener) {
        this.itemClick = listener;
    }
    /**
     * Twelve methods, one per card. Only the fixed call order in onClick ties each method to its
     * card, because no argument is passed.
     */
    public interface Click_adminstrative {
        void click_TravelPermit();

        void click_family_restrication();

        void click_extract_success_report();

        void click_commerical_reg_extract();

        void click_nationaID();

        void external_doc();

        void click_ID_Alex();

        void click_firstBirth();

        void click_marriage();

        void click_mechnicalBirth();

        void click_divorce();

        void click_Death_certificate();
    }

    //Languages loading according to previous choice
    private void loadLanguage() {
        // Sets the process default locale and the resources configuration from the stored code, so
        // later string lookups follow the saved choice.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration cFig = new Configuration();
        cFig.locale = locale;
        getResources().updateConfiguration(cFig, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Reads the same "lang"/"key_lang" preference as the donations screen and defaults to
        // "ar". Changing the stored value therefore switches both screens. It needs an attached
        // activity.
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

    //Methodes of getting Preferance to hold permission
    public ArrayList<String> getListFromPreference() {
        // Reads the same "pref_privilage" set as the donations screen. Each screen keeps only the
        // ids it knows (11 to 22 here, versus 28 to 30 and 169 to 182 there) and ignores the rest.
        // A missing key gives an empty list and leaves every card visible.
        SharedPreferences shared = getActivity().getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = shared.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();
        if (set != null) {
            arr = new ArrayList<>(set);
        }
        return arr;
    }
}

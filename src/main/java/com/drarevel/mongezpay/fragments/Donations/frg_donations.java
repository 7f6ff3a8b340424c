/*
 * Builds the donations screen. It first applies the saved language to the resources, then inflates
 * the layout, looks up every card and hides the cards whose stored privilege entry reads "false".
 * After that it wires each tap to the ClickItem listener. The order matters: loadLanguage runs
 * before inflation so layout text uses the chosen locale, and init runs before onClick so every
 * card field is assigned before a listener is attached. The host must call setListener before the
 * user taps anything, because each click handler calls clickItem directly.
 */
package com.drarevel.mongezpay.fragments.Donations;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_donations extends Fragment {

    /**
     * One card per donation target, all assigned in init from the inflated layout. Of these, 3
     * have their own listener method and 14 share clickDonationTotal.
     */
    CardView foodBank, liveEgypt, beitZakah, hospital_25, hospital_500, oncology_institute, ammar_land, abo_rayash, zewail_city
    , hospital_ainShams, liver_foundation, nour_foundation, magdyYaqoub_foundation, bank_alshefa, resla_club, masr_al5eer, oncology_institute_777;
    Toolbar toolbar;
    /**
     * Stays null until setListener is called. A tap before then dereferences null and throws a
     * NullPointerException.
     */
    ClickItem clickItem;
    Locale locale;

    /**
     * Scratch state for privileges: Turn and serviceID are overwritten on every loop pass and hold
     * only the last entry's values afterwards.
     */
    ProgressDialog p;
    String Turn, serviceID;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before inflate, or the layout's strings would resolve in the previous locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donations, container, false);
        init(view);
        onClick();
        // getLangCode falls back to "ar", so any code other than exactly "en" gets the
        // right-pointing back arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        return view;
    }

    /**
     * Only finds views. privileges runs at the end because it may hide any of the cards, so all of
     * them must already be assigned.
     */
    private void init(View v) {

        toolbar = v.findViewById(R.id.toolbar_donation);
        foodBank = v.findViewById(R.id.foodBank);
        liveEgypt = v.findViewById(R.id.liveEgypt);
        beitZakah = v.findViewById(R.id.beitZakah);

        //Egypt Donation
        hospital_25 = v.findViewById(R.id.hospital_25);
        hospital_500 = v.findViewById(R.id.hospital_500);
        oncology_institute = v.findViewById(R.id.oncology_institute);
        ammar_land = v.findViewById(R.id.ammar_land);
        abo_rayash = v.findViewById(R.id.abo_rayash);
        zewail_city = v.findViewById(R.id.zewail_city);
        hospital_ainShams = v.findViewById(R.id.hospital_ainShams);
        liver_foundation = v.findViewById(R.id.liver_foundation);
        nour_foundation = v.findViewById(R.id.nour_foundation);
        magdyYaqoub_foundation = v.findViewById(R.id.magdyYaqoub_foundation);
        bank_alshefa = v.findViewById(R.id.bank_alshefa);
        resla_club = v.findViewById(R.id.resla_club);
        masr_al5eer = v.findViewById(R.id.masr_al5eer);
        oncology_institute_777 = v.findViewById(R.id.oncology_institute_777);

        privileges();
    }

    /**
     * Every card delegates to clickItem. The fragment does no payment or navigation work itself,
     * except for the toolbar.
     */
    private void onClick() {

        foodBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem.clickFoodBank();
            }
        });

        liveEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem.clickLiveEgypt();
            }
        });

        beitZakah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem.BeitZakah();
            }
        });

        // Opens a new Home activity instead of popping this fragment off the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( getActivity(), Home.class);
                startActivity(intent);
            }
        });


        //Click to Egypt Donations
        hospital_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id passed here ("169" to "182") is the same service id that privileges
                // matches for this card. A card's id in onClick and in privileges must stay in
                // step, or a card could be shown and paid under different ids.
                clickItem.clickDonationTotal("169", getResources().getString(R.string.hospital_25), false);
            }
        });

        hospital_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("170", getResources().getString(R.string.hospital_500), false);
            }
        });

        oncology_institute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("171", getResources().getString(R.string.oncology_institute), false);
            }
        });

        ammar_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("172", getResources().getString(R.string.ammar_land), false);
            }
        });

        abo_rayash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("173", getResources().getString(R.string.abo_rayash), false);
            }
        });

        zewail_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("174", getResources().getString(R.string.zewail_city), false);
            }
        });

        hospital_ainShams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("175", getResources().getString(R.string.hospital_ainShams), false);
            }
        });

        liver_foundation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("176", getResources().getString(R.string.liver_foundation), false);
            }
        });

        nour_foundation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("177", getResources().getString(R.string.nour_foundation), false);
            }
        });

        magdyYaqoub_foundation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is true only for ids 178 to 181 and false for the other ten
                // cards. The listener receives it as its services flag.
                clickItem.clickDonationTotal("178", getResources().getString(R.string.magdyYaqoub_foundation), true);
            }
        });

        bank_alshefa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("179", getResources().getString(R.string.bank_alshefa), true);
            }
        });

        resla_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("180", getResources().getString(R.string.resla_club), true);
            }
        });

        masr_al5eer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("181", getResources().getString(R.string.masr_al5eer), true);
            }
        });

        oncology_institute_777.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem.clickDonationTotal("182", getResources().getString(R.string.oncology_institute_777), false);
            }
        });
    }


    //Permission Method
    private void privileges(){
        // Reads the privilege list and compares each entry against the card ids shown in onClick,
        // plus 28, 29 and 30 for the three fixed cards.
        p = new ProgressDialog(getActivity());
        ArrayList<String> arr = getListFromPreference();

        // For each stored entry, Turn is the value p.getString returns for that entry. The service
        // id is every digit in the entry joined together, so an entry "x28y" gives "28" and hides
        // foodBank when Turn is "false". An entry with no digits gives "" and matches nothing.
        for (int i = 0; i < arr.size(); i++) {
            Turn = p.getString(arr.get(i));
            serviceID = arr.get(i).replaceAll("[^0-9]", "");

            // Only the exact string "false" hides a card. Ids not listed here are ignored, and a
            // hidden card is never shown again. So when duplicate entries map to one id, any
            // single "false" among them hides that card.
            if (serviceID.equals("28") && Turn.equals("false")) {
                foodBank.setVisibility(View.GONE);
            } else if (serviceID.equals("29") && Turn.equals("false")) {
                liveEgypt.setVisibility(View.GONE);
            } else if (serviceID.equals("30") && Turn.equals("false")) {
                beitZakah.setVisibility(View.GONE);
            } else if (serviceID.equals("169") && Turn.equals("false")) {
                hospital_25.setVisibility(View.GONE);
            } else if (serviceID.equals("170") && Turn.equals("false")) {
                hospital_500.setVisibility(View.GONE);
            } else if (serviceID.equals("171") && Turn.equals("false")) {
                oncology_institute.setVisibility(View.GONE);
            } else if (serviceID.equals("172") && Turn.equals("false")) {
                ammar_land.setVisibility(View.GONE);
            } else if (serviceID.equals("173") && Turn.equals("false")) {
                abo_rayash.setVisibility(View.GONE);
            } else if (serviceID.equals("174") && Turn.equals("false")) {
                zewail_city.setVisibility(View.GONE);
            } else if (serviceID.equals("175") && Turn.equals("false")) {
                hospital_ainShams.setVisibility(View.GONE);
            } else if (serviceID.equals("176") && Turn.equals("false")) {
                liver_foundation.setVisibility(View.GONE);
            } else if (serviceID.equals("177") && Turn.equals("false")) {
                nour_foundation.setVisibility(View.GONE);
            } else if (serviceID.equals("178") && Turn.equals("false")) {
                magdyYaqoub_foundation.setVisibility(View.GONE);
            } else if (serviceID.equals("179") && Turn.equals("false")) {
               bank_alshefa.setVisibility(View.GONE);
            } else if (serviceID.equals("180") && Turn.equals("false")) {
                resla_club.setVisibility(View.GONE);
            } else if (serviceID.equals("181") && Turn.equals("false")) {
                masr_al5eer.setVisibility(View.GONE);
            } else if (serviceID.equals("182") && Turn.equals("false")) {
                oncology_institute_777.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Must be called by the host before any card is tapped. It replaces any earlier listener.
     */
    public void setListener(ClickItem listener) {
        this.clickItem = listener;
    }


    /**
     * The three fixed cards each have their own method. The fourteen hospital and foundation cards
     * all go through clickDonationTotal with a service id, a name localized via getResources, and
     * a flag.
     */
    public interface ClickItem {
        void clickFoodBank();

        void clickLiveEgypt();

        void BeitZakah();

        void clickDonationTotal(String id, String name, Boolean services);
    }

    //Languages loading according to previous choice
    private void loadLanguage() {
        // Builds a Locale from the stored code, makes it the process default and pushes it into
        // the resources configuration. Later getString calls, such as the card names passed in
        // onClick, then come back in that language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration cFig = new Configuration();
        cFig.locale = locale;
        getResources().updateConfiguration(cFig, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        // Requires the fragment to be attached, since getActivity must be non-null. The code comes
        // from key "key_lang" in the "lang" preferences and defaults to "ar".
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }

//Methodes of getting Preferance to hold permission
    public ArrayList<String> getListFromPreference() {
        // The set is copied into a new list. A missing key leaves the list empty, so privileges
        // hides nothing and every card stays visible. Set order is unspecified, but each entry is
        // handled on its own, so the order doesn't affect the result.
        SharedPreferences shared = getActivity().getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = shared.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();
        if (set != null) {
            arr = new ArrayList<>(set);
        }
        return arr;
    }

}

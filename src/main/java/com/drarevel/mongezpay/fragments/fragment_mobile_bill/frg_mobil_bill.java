/*
 * Shows a menu of bill-payment cards, forwards each tap to a listener supplied by the host, and
 * hides cards that the stored privilege list marks as "false". onCreateView first applies the
 * saved language, then inflates the layout and binds views through init. It then wires the toolbar
 * and card clicks and walks the privilege keys read by getListFromPreference. The host must call
 * setListener before the user taps anything, because every click handler calls itemClick directly.
 * Both the language code and the privilege set come from the activity's SharedPreferences.
 */
package com.drarevel.mongezpay.fragments.fragment_mobile_bill;

import android.content.Context;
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
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_mobil_bill extends Fragment {

    /**
     * Callback target assigned only through setListener; it is null until the host sets it.
     */
    private itemClick itemClick;
    private CardView vod_bill, orange_bill, etislat_bill, we_bill, etislat_kh;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;


    /**
     * Contract the host implements: one method per bill card, plus backMain for the toolbar's
     * navigation button.
     */
    public interface itemClick {
        void onItemClick_Vodbill();

        void onItemClick_Orangebill();

        void onItemClick_Etislatbill();

        void onItemClick_Etislatkh();

        void onItemClick_We();

        void backMain();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings and the arrow choice in init resolve in the
        // saved language.
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_mobile_bill, container, false);
        init(v);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.backMain();
            }
        });

        vod_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Vodbill();
            }
        });
        orange_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Orangebill();
            }
        });
        etislat_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatbill();
            }
        });
        etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatkh();
            }
        });
        we_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_We();
            }
        });

        // Empty when no privilege set has been stored, in which case the loop does nothing and all
        // five cards stay visible.
        ArrayList<String> arr = getListFromPreference();

        // each privilege key carries a service id; hide the cards whose privilege is "false"
        for (int i = 0; i < arr.size(); i++) {

            // Value looked up for this privilege key; a card is hidden only when it is exactly
            // "false", and any other value leaves it shown.
            String f = progressDialog.getString(arr.get(i));

            // Keeps only the digits of the key, e.g. "priv71x" becomes "71" and hides etislat_bill
            // if its value is "false"; digits matching none of the five ids change nothing.
            String m = arr.get(i).replaceAll("[^0-9]", "");
            if (m.equals("4") && f.equals("false")) {
                vod_bill.setVisibility(View.GONE);
            } else if (m.equals("5") && f.equals("false")) {
                orange_bill.setVisibility(View.GONE);
            } else if (m.equals("6") && f.equals("false")) {
                etislat_kh.setVisibility(View.GONE);
            } else if (m.equals("71") && f.equals("false")) {
                etislat_bill.setVisibility(View.GONE);
            } else if (m.equals("109") && f.equals("false")) {
                we_bill.setVisibility(View.GONE);
            }

        }


        return v;
    }


    private void init(View v) {
        // Created here because the privilege loop in onCreateView calls it, so init must run
        // before that loop.
        progressDialog = new ProgressDialog(getActivity());
        vod_bill = v.findViewById(R.id.relative_vod_bill);
        orange_bill = v.findViewById(R.id.relative_orange_bill);
        etislat_bill = v.findViewById(R.id.frg_etislat_bill);
        etislat_kh = v.findViewById(R.id.frg_etislat_bill_kh);
        we_bill = v.findViewById(R.id.frg_we_bill);
        toolbar = v.findViewById(R.id.toolbar_mobileBills);

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void loadLanguage() {
        // Changes the process-wide default locale and the shared Resources configuration, not just
        // this fragment's view.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration con = new Configuration();
        con.locale = locale;
        getResources().updateConfiguration(con, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        String lang = prefs.getString("key_lang", "ar");
        return lang;
    }

    public void setListener(itemClick listener) {
        itemClick = listener;
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences sp = getActivity().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        // Null when the key was never written, which the check below turns into an empty list; the
        // order follows the set's iteration, which does not matter since each key is handled on
        // its own.
        Set<String> set = sp.getStringSet("arr_priviliage", null);
        ArrayList<String> arr = new ArrayList<>();
        if (set != null) {
            arr = new ArrayList<>(set);
        }
        return arr;
    }


}

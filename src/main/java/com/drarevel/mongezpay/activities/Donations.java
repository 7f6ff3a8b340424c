/*
 * Hosts the donation screens in one frame and swaps among five fragments as they report clicks.
 * Each fragment reaches this activity through its own callback interface. Forward calls replace
 * the frame with the chosen fragment; clickDonationTotal first passes the chosen service id, name
 * and hasChildren flag as arguments. Every back callback returns to the main donations list. The
 * list is placed first only on a fresh start, since after recreation the fragment manager restores
 * whatever the frame held.
 */
package com.drarevel.mongezpay.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.fragments.Donations.frg_beit_Zakah;
import com.drarevel.mongezpay.fragments.Donations.frg_donation_egypt;
import com.drarevel.mongezpay.fragments.Donations.frg_donation_total;
import com.drarevel.mongezpay.fragments.Donations.frg_donations;
import com.drarevel.mongezpay.fragments.Donations.frg_food_Bank;

public class Donations extends AppCompatActivity implements frg_donations.ClickItem, frg_food_Bank.Click_Foodbank, frg_donation_egypt.Click_Egypt, frg_beit_Zakah.Click_beitZakah, frg_donation_total.Click_totalDonation {

    frg_donations frg_donations;
    frg_food_Bank frg_food_bank ;
    frg_donation_egypt frg_donation_egypt ;
    frg_donation_total frg_donation_total ;
    frg_beit_Zakah frg_beit_zakah ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donations);

        // Each fragment is created once here, or taken from the restored frame, and reused on
        // every switch. Anything set on an instance, such as arguments, stays with it between visits.
        frg_donations = new frg_donations();
        frg_food_bank = new frg_food_Bank();
        frg_donation_egypt = new frg_donation_egypt();
        frg_donation_total = new frg_donation_total();
        // After recreation the frame already holds a restored fragment. It takes the place of the
        // new instance of its type, so the listener is set on the one actually shown, while the
        // other fields keep fresh instances.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_donations);
        if (savedInstanceState != null) {
            if (current instanceof frg_donations) frg_donations = (frg_donations) current;
            if (current instanceof frg_food_Bank) frg_food_bank = (frg_food_Bank) current;
            if (current instanceof frg_donation_egypt) frg_donation_egypt = (frg_donation_egypt) current;
            if (current instanceof frg_donation_total) frg_donation_total = (frg_donation_total) current;
        }

        // Listeners are set only after the restore swap above; otherwise the restored fragment
        // would not be wired to this activity.
        frg_donations.setListener(this);
        frg_donation_egypt.setListener(this);
        frg_food_bank.setListener(this);

        frg_beit_zakah = new frg_beit_Zakah();
        // Built apart from the others but by the same rule: a restored frg_beit_Zakah in the frame
        // replaces the new one.
        if (savedInstanceState != null && current instanceof frg_beit_Zakah) frg_beit_zakah = (frg_beit_Zakah) current;
        frg_beit_zakah.setListener(this);
        frg_donation_total.setListener(this);

        // Skipped on recreation so the restored fragment is not replaced by the list.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_donations, frg_donations);
            transaction.commit();
        }
    }

    @Override
    public void clickFoodBank() {
        // No transaction goes on the back stack, so the system back key leaves the activity
        // instead of undoing a swap; returning to the list relies on the fragments' back
        // callbacks.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations, frg_food_bank);
        transaction.commit();

    }

    @Override
    public void clickLiveEgypt() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.replace(R.id.frame_donations,frg_donation_egypt);
        transaction.commit();
    }

    @Override
    public void BeitZakah() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations,frg_beit_zakah);
        transaction.commit();
    }

    @Override
    public void clickBack_Foodbank() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations,frg_donations);
        transaction.commit();

    }

    @Override
    public void clickDonationTotal(String snubServiceID , String snubServiceName , Boolean hasChildren) {

        // Example: clickDonationTotal("7", "Zakat", true) stores ServiceID "7", ServiceName
        // "Zakat" and hasChildren true on the one shared frg_donation_total, replacing what the
        // previous visit set; a null hasChildren throws when unboxed for putBoolean.
        Bundle bundle = new Bundle();
        bundle.putString("ServiceID",snubServiceID);
        bundle.putString("ServiceName",snubServiceName);
        bundle.putBoolean("hasChildren",hasChildren);
       frg_donation_total.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations, frg_donation_total);
        transaction.commit();
    }

    @Override
    public void clickBack_Egypt() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every back callback shows the same frg_donations instance, so the list comes back as the
        // single object created or restored in onCreate.
        transaction.replace(R.id.frame_donations, frg_donations);
        transaction.commit();
    }

    @Override
    public void clickBack_beitZaka() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations, frg_donations);
        transaction.commit();
    }

    @Override
    public void clickBack_totalDonation() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_donations, frg_donations);
        transaction.commit();

    }
}

package com.drarevel.mongezpay.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_etislat_bill;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_etislat_kh;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_mobil_bill;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_orange_bill;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_vod_bill;
import com.drarevel.mongezpay.fragments.fragment_mobile_bill.frg_we_bill;

/**
 * Hosts the mobile bill screens in R.id.frame_mobile_bills: the provider list frg_mobil_bill and
 * one bill fragment per provider card. Each fragment's back arrow returns to the list, and the
 * list's back arrow returns to Home.
 */
public class Mobile_bills extends AppCompatActivity implements frg_mobil_bill.itemClick, frg_vod_bill.Click_Vod,
        frg_orange_bill.Click_Orange, frg_etislat_bill.Click_Etislat, frg_etislat_kh.Click_Etislat_kh, frg_we_bill.Click_WE {

    frg_mobil_bill   frg_mobil_bill;
    frg_vod_bill     frg_vod_bill;
    frg_orange_bill  frg_orange_bill;
    frg_etislat_bill frg_etislat_bill;
    frg_etislat_kh   frg_etislat_kh;
    frg_we_bill      frg_we_bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bills);

        // Each fragment is created once, or taken from the restored frame, and reused; the bill
        // fragments clear their number field before calling back, so a reused one opens empty.
        frg_mobil_bill = new frg_mobil_bill();
        frg_vod_bill = new frg_vod_bill();
        frg_orange_bill = new frg_orange_bill();
        frg_etislat_bill = new frg_etislat_bill();
        frg_etislat_kh = new frg_etislat_kh();
        frg_we_bill = new frg_we_bill();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_mobile_bills);
        if (savedInstanceState != null) {
            if (current instanceof frg_mobil_bill) frg_mobil_bill = (frg_mobil_bill) current;
            if (current instanceof frg_vod_bill) frg_vod_bill = (frg_vod_bill) current;
            if (current instanceof frg_orange_bill) frg_orange_bill = (frg_orange_bill) current;
            if (current instanceof frg_etislat_bill) frg_etislat_bill = (frg_etislat_bill) current;
            if (current instanceof frg_etislat_kh) frg_etislat_kh = (frg_etislat_kh) current;
            if (current instanceof frg_we_bill) frg_we_bill = (frg_we_bill) current;
        }

        // Every fragment calls its listener without a null check, so all are set before the
        // first one is shown.
        frg_mobil_bill.setListener(this);
        frg_vod_bill.setListener(this);
        frg_orange_bill.setListener(this);
        frg_etislat_bill.setListener(this);
        frg_etislat_kh.setListener(this);
        frg_we_bill.setListener(this);

        if (savedInstanceState == null) {
            show(frg_mobil_bill);
        }
    }

    // replace without addToBackStack: only the in-screen back arrows move between fragments.
    private void show(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_mobile_bills, fragment);
        transaction.commit();
    }

    @Override
    public void onItemClick_Vodbill() {
        show(frg_vod_bill);
    }

    @Override
    public void onItemClick_Orangebill() {
        show(frg_orange_bill);
    }

    @Override
    public void onItemClick_Etislatbill() {
        show(frg_etislat_bill);
    }

    @Override
    public void onItemClick_Etislatkh() {
        show(frg_etislat_kh);
    }

    @Override
    public void onItemClick_We() {
        show(frg_we_bill);
    }

    @Override
    public void backMain() {
        Intent intent = new Intent(Mobile_bills.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void clickBack_vod() {
        show(frg_mobil_bill);
    }

    @Override
    public void clickBack_Org() {
        show(frg_mobil_bill);
    }

    @Override
    public void clickBack_Etislat() {
        show(frg_mobil_bill);
    }

    @Override
    public void clickBackEtislat() {
        show(frg_mobil_bill);
    }

    @Override
    public void clickBack_we() {
        show(frg_mobil_bill);
    }
}

package com.drarevel.mongezpay.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryOnlinePayment;
import com.drarevel.mongezpay.fragments.fragment_administrative_services.frg_administrative_services;

/**
 * Hosts frg_administrative_services in R.id.frame_administrative_services. Each card is a
 * fixed-fee government document: its fee is enquired for a number and paid through the generic
 * enquiry and payment screens, under the card's privilege id as ServiceID.
 */
public class administrative_services extends AppCompatActivity implements frg_administrative_services.Click_adminstrative {

    frg_administrative_services frg_administrative_services;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative_services);

        // The fragment calls its listener without a null check, so it is set before showing.
        frg_administrative_services = new frg_administrative_services();
        frg_administrative_services.setListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_administrative_services, frg_administrative_services);
        transaction.commit();
    }

    /**
     * The ids are the ones the fragment and Home match against the stored privileges (11 to 22).
     * EnquiryOnlinePayment reads both extras and hands them on to PaymentOnlinePayment.
     */
    private void openService(String serviceID, int serviceName) {
        Intent intent = new Intent(administrative_services.this, EnquiryOnlinePayment.class);
        intent.putExtra("ServiceID", serviceID);
        intent.putExtra("ServiceName", getResources().getString(serviceName));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void click_TravelPermit() {
        openService("11", R.string.passport);
    }

    // The family-record card has no privilege check; 17 is the id missing from the 11 to 22 run.
    @Override
    public void click_family_restrication() {
        openService("17", R.string.family_restriction);
    }

    @Override
    public void click_extract_success_report() {
        openService("16", R.string.extract_a_success_statement);
    }

    @Override
    public void click_commerical_reg_extract() {
        openService("12", R.string.Commercial_Register_Extractor);
    }

    @Override
    public void click_nationaID() {
        openService("21", R.string.National_ID_card);
    }

    @Override
    public void external_doc() {
        openService("15", R.string.external_documentation_of_mechanized_birth_certificates);
    }

    @Override
    public void click_ID_Alex() {
        openService("22", R.string.national_ID_card_Development_of_an_Alexandrian);
    }

    @Override
    public void click_firstBirth() {
        openService("18", R.string.first_birth_certificate);
    }

    @Override
    public void click_marriage() {
        openService("19", R.string.mechanical_marriage_certificate);
    }

    @Override
    public void click_mechnicalBirth() {
        openService("20", R.string.mechanical_birth_certificate);
    }

    @Override
    public void click_divorce() {
        openService("14", R.string.mechanical_divorce_certificate);
    }

    @Override
    public void click_Death_certificate() {
        openService("13", R.string.mechanical_death_certificate);
    }
}

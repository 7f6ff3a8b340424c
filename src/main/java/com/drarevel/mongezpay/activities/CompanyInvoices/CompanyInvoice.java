package com.drarevel.mongezpay.activities.CompanyInvoices;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.fragments.fragment_navigation.frg_Add_subscription;
import com.drarevel.mongezpay.fragments.fragment_navigation.frg_CompanyInvoices;

/**
 * Hosts the company-invoice pages in R.id.frame_companyInvoices: the invoice enquiry and the list
 * of providers an agent can subscribe to. The two buttons below the frame switch between them;
 * each page has its own toolbar, whose back arrow returns to Home.
 */
public class CompanyInvoice extends AppCompatActivity {

    frg_CompanyInvoices  frg_companyInvoices;
    frg_Add_subscription frg_add_subscription;
    Button               nav_invoices, nav_subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each page applies the stored language itself before inflating.
        setContentView(R.layout.activity_company_invoice);

        frg_companyInvoices = new frg_CompanyInvoices();
        frg_add_subscription = new frg_Add_subscription();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_companyInvoices);
        if (savedInstanceState != null) {
            if (current instanceof frg_CompanyInvoices) frg_companyInvoices = (frg_CompanyInvoices) current;
            if (current instanceof frg_Add_subscription) frg_add_subscription = (frg_Add_subscription) current;
        }
        init();
        onClick();

        // replace without addToBackStack: the system Back button leaves the activity.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_companyInvoices, frg_companyInvoices);
            transaction.commit();
        }
    }

    private void init() {
        nav_invoices = findViewById(R.id.nav_companyInvoices);
        nav_subscription = findViewById(R.id.nav_addSubscription);
    }

    private void onClick() {
        nav_invoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_companyInvoices, frg_companyInvoices);
                transaction.commit();
            }
        });
        nav_subscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider list is fetched again each time this page's view is created.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_companyInvoices, frg_add_subscription);
                transaction.commit();
            }
        });
    }
}

/*
 * Builds a menu screen of payment and transfer service cards, hiding each card the stored
 * privileges turn off. Each card opens a service screen on tap. onCreate applies the saved
 * language first, inflates the layout, binds the cards in init, then runs onClick. onClick
 * attaches every tap handler and afterwards walks the privilege entries saved in shared
 * preferences. Taps pass a service number and, for most cards, a display name to the next screen.
 * The privilege pass reads a flag for each stored entry through the ProgressDialog helper and sets
 * matching cards to GONE, so the two halves share the same service numbers.
 */
package com.drarevel.mongezpay.activities.FinancialTransaction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.AirCharge.OrangeCompanies;
import com.drarevel.mongezpay.activities.FinancialTransaction.BusinessMen.BusinessMenInquiry;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Activity with no state of its own beyond view references and two loop scratch strings;
 * everything it shows is decided by the layout, the "lang" preference and the "pref_privilage"
 * string set.
 */
public class Financial_transactions_category extends AppCompatActivity {
    /**
     * One CardView per service tile, all looked up in init; each one gets a tap handler in onClick
     * and exactly one hide branch in the privilege loop, so adding a card means touching init, the
     * handler list and the if/else chain together.
     */
    CardView orange_mone, vodafone_cash, etislat_cash, activeOrangeMoney, payBankEgypt, machineAman
            , chargeMomkn, chargeMassary, chargeCashMasr, fawry, bTech, businessMenAlex,
            alahlyRealState, contact, depositVodCash, refiInstallments, gastech, alexBank,
            olaLeltamer, acceptPayments, altadamonInstitution, egyptGate, installments,
            goldenHorse, flyon, travelStart, alrabeeaTourism, doctorsPayment, doctorsSave,
            forsanAlmajd, swvl, nileAir, constructionHousingCooperatives, housingDevelopmentBank,
            tamweel, aswanBusinessmen, contactRealEstateFinance, monthlyInstallments,
            moneyFellows, babRizqInstitute, socialHousingAdvancePayments, orangeCompanies,
            leadInstallments;
    /**
     * Scratch values for the privilege loop: Turn holds the flag read for the current entry and
     * serviceID the digits taken from that entry; after onCreate they keep whatever the last entry
     * left.
     */
    String Turn, serviceID;
    /**
     * Locale built from the stored language code in loadLanguage and installed as the process
     * default.
     */
    Locale locale;
    Toolbar toolbar;
    /**
     * Helper created in onClick only so its getString can be called with each privilege entry; the
     * loop depends on it being assigned before the first iteration.
     */
    ProgressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before loadLanguage and setContentView, as the Activity contract requires.
        super.onCreate(savedInstanceState);
        // Locale has to be applied before setContentView, otherwise the layout and its strings
        // would inflate with the previous configuration instead of the saved language.
        loadLanguage();
        setContentView(R.layout.activity_financial_transactions_category);
        // init must come before onClick, because onClick dereferences every card field and the
        // toolbar; reversing them would throw on the first setOnClickListener call.
        init();
        onClick();
    }

    /**
     * Binds each card field to its layout id and picks the toolbar back arrow that matches the
     * reading direction of the saved language.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_financial);
        orange_mone = findViewById(R.id.orange_mone);
        vodafone_cash = findViewById(R.id.vodafone_cash);
        etislat_cash = findViewById(R.id.etisalt_cash);
        activeOrangeMoney = findViewById(R.id.active_orangeMoney);
        payBankEgypt = findViewById(R.id.payBankEgypt);
        machineAman = findViewById(R.id.machineAman);
        chargeMomkn = findViewById(R.id.chargeMomkn);
        chargeMassary = findViewById(R.id.chargeMassary);
        chargeCashMasr = findViewById(R.id.chargeCashMasr);
        fawry = findViewById(R.id.fawry);
        bTech = findViewById(R.id.bTech);
        businessMenAlex = findViewById(R.id.businessMenAlex);
        alahlyRealState = findViewById(R.id.alahly_realstate);
        contact = findViewById(R.id.contact);
        depositVodCash = findViewById(R.id.vodafoneDeposit);
        refiInstallments = findViewById(R.id.refi);
        gastech = findViewById(R.id.gas_tech);
        alexBank = findViewById(R.id.alex_bank);
        olaLeltamer = findViewById(R.id.oula_leltaamer);
        acceptPayments = findViewById(R.id.accept);
        altadamonInstitution = findViewById(R.id.tadamon);
        egyptGate = findViewById(R.id.misr_gate);
        installments = findViewById(R.id.installments);
        goldenHorse = findViewById(R.id.golden_horse);
        flyon = findViewById(R.id.flyon);
        travelStart = findViewById(R.id.travel_start);
        alrabeeaTourism = findViewById(R.id.alrabeea_tourism);
        doctorsPayment = findViewById(R.id.doctors_payment);
        doctorsSave = findViewById(R.id.doctors_save);
        forsanAlmajd = findViewById(R.id.forsan_almagd);
        housingDevelopmentBank = findViewById(R.id.housingDevelopmentBank);
        swvl = findViewById(R.id.swvl);
        nileAir = findViewById(R.id.nileAir);
        constructionHousingCooperatives = findViewById(R.id.constructionHousingCooperatives);
        tamweel = findViewById(R.id.tamweel);
        aswanBusinessmen = findViewById(R.id.aswanBusinessmen);
        contactRealEstateFinance = findViewById(R.id.contactRealEstateFinance);
        monthlyInstallments = findViewById(R.id.monthlyInstallments);
        moneyFellows = findViewById(R.id.moneyFellows);
        babRizqInstitute = findViewById(R.id.babRizqInstitute);
        socialHousingAdvancePayments = findViewById(R.id.socialHousingAdvancePayments);
        orangeCompanies = findViewById(R.id.orangeCompanies);
        leadInstallments = findViewById(R.id.leadInstallments);

        // Only the exact code "en" gets the left arrow; "ar", which is the default when nothing is
        // stored, and any other code get the right arrow, matching a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
    }

    /**
     * Attaches one handler per card plus the toolbar back action, then applies the stored
     * privileges, so by the time the screen is shown every visible card is already wired.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation does not simply finish this screen; it starts Home explicitly,
                // with the same clear flags the service handlers use.
                Intent i = new Intent(Financial_transactions_category.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        orange_mone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first three mobile-wallet cards share this pattern: Financial_transaction
                // receives keyFinancial "1", "2" or "3" together with ServiceID "73", "74" or
                // "75", and no ServiceName. These same three numbers are the ones the privilege
                // loop matches to hide these cards.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.putExtra("keyFinancial", "1");
                i.putExtra("ServiceID", "73");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        vodafone_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.putExtra("keyFinancial", "2");
                i.putExtra("ServiceID", "74");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        etislat_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.putExtra("keyFinancial", "3");
                i.putExtra("ServiceID", "75");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        activeOrangeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dedicated screen with no extras at all; the privilege loop hides this
                // card on number "77", which nothing in this handler sends.
                Intent i = new Intent(Financial_transactions_category.this, ActiveOrangeMoney.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        payBankEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as above but for PayEgyptBank; its hide number is "79".
                Intent i = new Intent(Financial_transactions_category.this, PayEgyptBank.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        fawry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fawry and Aman share MachineCharge and are told apart only by the typeMachine
                // extra ("fawry" or "aman"). No clear flags are added here, so this screen stays
                // underneath in the back stack by default Android behaviour.
                Intent i = new Intent(Financial_transactions_category.this, MachineCharge.class);
                i.putExtra("typeMachine", "fawry");
                startActivity(i);
            }
        });
        machineAman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden by number "204" in the privilege loop; typeMachine is the only value
                // passed.
                Intent i = new Intent(Financial_transactions_category.this, MachineCharge.class);
                i.putExtra("typeMachine", "aman");
                startActivity(i);
            }
        });
        bTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BTechBill gets no extras; the privilege loop hides this card on number "236".
                Intent i = new Intent(Financial_transactions_category.this, BTechBill.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        businessMenAlex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BusinessMenInquiry is shared by two cards and configured purely by extras:
                // ServiceID "555" here and the localized ServiceName.
                Intent i = new Intent(Financial_transactions_category.this, BusinessMenInquiry.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "555");
                // getString resolves through the configuration updated by loadLanguage, so the
                // name passed on is in the language the user selected, not necessarily the device
                // language.
                i.putExtra("ServiceName", getResources().getString(R.string.bussinessMenAlex));
                startActivity(i);
            }
        });
        aswanBusinessmen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target and extras as the card above, differing only in ServiceID "798" and
                // the name resource; both numbers also appear in the hide chain.
                Intent i = new Intent(Financial_transactions_category.this, BusinessMenInquiry.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "798");
                i.putExtra("ServiceName", getResources().getString(R.string.aswanBusinessmen));
                startActivity(i);
            }
        });
        chargeMassary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From here on the Financial_transaction cards use a second pattern: ServiceID
                // plus a localized ServiceName, and no keyFinancial extra, unlike the first three
                // wallet cards. Each ServiceID sent is the same number the hide chain uses for
                // that card.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "341");
                i.putExtra("ServiceName", getResources().getString(R.string.chargeMassary));
                startActivity(i);
            }
        });

        chargeMomkn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pattern as above with ServiceID "340"; Momkn and Masary sit next to each other
                // as "340" and "341".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "340");
                i.putExtra("ServiceName", getResources().getString(R.string.chargeMomkn));
                startActivity(i);
            }
        });
        chargeCashMasr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "363");
                i.putExtra("ServiceName", getResources().getString(R.string.chargeCashMasr));
                startActivity(i);
            }
        });
        alahlyRealState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "479"; changing a number here without changing the matching hide
                // branch would let a card stay visible while its privilege is off.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "479");
                i.putExtra("ServiceName", getResources().getString(R.string.alAhlyRealEstateFinance));
                startActivity(i);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "648" paired with the contact string resource.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "648");
                i.putExtra("ServiceName", getResources().getString(R.string.contact));
                startActivity(i);
            }
        });
        contactRealEstateFinance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "678".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "678");
                i.putExtra("ServiceName", getResources().getString(R.string.contactRealEstateFinance));
                startActivity(i);
            }
        });
        depositVodCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "594" with the depositVodCash name.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "594");
                i.putExtra("ServiceName", getResources().getString(R.string.depositVodCash));
                startActivity(i);
            }
        });
        refiInstallments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "598".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "598");
                i.putExtra("ServiceName", getResources().getString(R.string.refi_installments));
                startActivity(i);
            }
        });
        gastech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "602".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "602");
                i.putExtra("ServiceName", getResources().getString(R.string.gas_tech_installments));
                startActivity(i);
            }
        });
        alexBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "642".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "642");
                i.putExtra("ServiceName", getResources().getString(R.string.alex_bank_installments));
                startActivity(i);
            }
        });
        olaLeltamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "644".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "644");
                i.putExtra("ServiceName", getResources().getString(R.string.ola_lelta3mer_installments));
                startActivity(i);
            }
        });
        acceptPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "646".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "646");
                i.putExtra("ServiceName", getResources().getString(R.string.accept_payments));
                startActivity(i);
            }
        });
        altadamonInstitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "647".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "647");
                i.putExtra("ServiceName", getResources().getString(R.string.tadamon_institution));
                startActivity(i);
            }
        });
        egyptGate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "651"; in the hide chain it is tested before "649" (installments), but
                // order there has no effect because the numbers are distinct.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "651");
                i.putExtra("ServiceName", getResources().getString(R.string.egypt_digital_gate_payment));
                startActivity(i);
            }
        });
        installments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "649".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "649");
                i.putExtra("ServiceName", getResources().getString(R.string.installments));
                startActivity(i);
            }
        });
        goldenHorse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "652".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "652");
                i.putExtra("ServiceName", getResources().getString(R.string.golden_horse));
                startActivity(i);
            }
        });
        flyon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "653".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "653");
                i.putExtra("ServiceName", getResources().getString(R.string.flyon_dotcom));
                startActivity(i);
            }
        });
        travelStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "654".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "654");
                i.putExtra("ServiceName", getResources().getString(R.string.travel_start));
                startActivity(i);
            }
        });
        alrabeeaTourism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "655".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "655");
                i.putExtra("ServiceName", getResources().getString(R.string.alrabeea_tourism));
                startActivity(i);
            }
        });
        doctorsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "656"; the handler order here does not follow the numbers, and nothing
                // depends on that order.
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "656");
                i.putExtra("ServiceName", getResources().getString(R.string.doctors_syndicate_saves));
                startActivity(i);
            }
        });
        forsanAlmajd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "664".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "664");
                i.putExtra("ServiceName", getResources().getString(R.string.forasn_almagd));
                startActivity(i);
            }
        });
        doctorsPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "657", the neighbour of doctorsSave's "656".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "657");
                i.putExtra("ServiceName", getResources().getString(R.string.doctors_syndicate_payment));
                startActivity(i);
            }
        });
        swvl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "824".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "824");
                i.putExtra("ServiceName", getResources().getString(R.string.swvl));
                startActivity(i);
            }
        });
        nileAir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "826".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "826");
                i.putExtra("ServiceName", getResources().getString(R.string.nileAir));
                startActivity(i);
            }
        });
        constructionHousingCooperatives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "823".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "823");
                i.putExtra("ServiceName", getResources().getString(R.string.constructionHousingCooperatives));
                startActivity(i);
            }
        });
        tamweel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "779".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "779");
                i.putExtra("ServiceName", getResources().getString(R.string.tamweel));
                startActivity(i);
            }
        });
        housingDevelopmentBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "638".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "638");
                i.putExtra("ServiceName", getResources().getString(R.string.housingDevelopmentBank));
                startActivity(i);
            }
        });
        monthlyInstallments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "673".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "673");
                i.putExtra("ServiceName", getResources().getString(R.string.monthlyInstallments));
                startActivity(i);
            }
        });
        moneyFellows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "778".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "778");
                i.putExtra("ServiceName", getResources().getString(R.string.moneyFellows));
                startActivity(i);
            }
        });
        babRizqInstitute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "783".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "783");
                i.putExtra("ServiceName", getResources().getString(R.string.babRizqInstitute));
                startActivity(i);
            }
        });
        socialHousingAdvancePayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "845".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "845");
                i.putExtra("ServiceName", getResources().getString(R.string.socialHousingAdvancePayments));
                startActivity(i);
            }
        });
        leadInstallments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ServiceID "675".
                Intent i = new Intent(Financial_transactions_category.this, Financial_transaction.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ServiceID", "675");
                i.putExtra("ServiceName", getResources().getString(R.string.leadInstallments));
                startActivity(i);
            }
        });
        orangeCompanies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens OrangeCompanies from the AirCharge package with no extras; the hide chain
                // hides this card on number "483".
                Intent i = new Intent(Financial_transactions_category.this, OrangeCompanies.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        // Hide every service whose stored privilege flag is "false"
        p = new ProgressDialog(this);
        // Returns an empty list when no privilege set was ever saved, in which case the loop runs
        // zero times and every card keeps its layout visibility.
        ArrayList<String> servicesList = getListFromPreference();
        // Each entry is handled on its own and only ever hides a card; nothing in this loop makes
        // a card visible, so a hidden card stays hidden until the activity is recreated.
        for (int i = 0; i < servicesList.size(); i++) {
            // The flag is looked up with the full entry string as the key, not with the extracted
            // digits.
            Turn = p.getString(servicesList.get(i));
            // Keeps only the digits of the entry, so an entry such as "svc_164" gives "164";
            // digits from different places are joined, so "a1b2" gives "12", and an entry without
            // digits gives an empty string that matches no branch.
            serviceID = servicesList.get(i).replaceAll("[^0-9]", "");

            // At most one branch runs for an entry, and the flag is compared only after the number
            // matches. A flag other than the exact string "false" leaves the card alone. If two
            // entries give the same digits, one "false" among them is enough to hide the card.
            if (serviceID.equals("73") && Turn.equals("false") ) {
                orange_mone.setVisibility(View.GONE);
            }else if (serviceID.equals("74") && Turn.equals("false")) {
                vodafone_cash.setVisibility(View.GONE);
            } else if (serviceID.equals("75") && Turn.equals("false") ) {
                etislat_cash.setVisibility(View.GONE);
            } else if (serviceID.equals("79") && Turn.equals("false") ) {
                payBankEgypt.setVisibility(View.GONE);
            } else if (serviceID.equals("77") && Turn.equals("false") ) {
                activeOrangeMoney.setVisibility(View.GONE);
            } else if (serviceID.equals("164") && Turn.equals("false")) {
                fawry.setVisibility(View.GONE);
            } else if (serviceID.equals("204") && Turn.equals("false")) {
                machineAman.setVisibility(View.GONE);
            } else if (serviceID.equals("236") && Turn.equals("false")) {
                bTech.setVisibility(View.GONE);
            } else if (serviceID.equals("555") && Turn.equals("false")) {
                businessMenAlex.setVisibility(View.GONE);
            } else if (serviceID.equals("340") && Turn.equals("false")) {
                chargeMomkn.setVisibility(View.GONE);
            } else if (serviceID.equals("341") && Turn.equals("false")) {
                chargeMassary.setVisibility(View.GONE);
            } else if (serviceID.equals("363") && Turn.equals("false")) {
                chargeCashMasr.setVisibility(View.GONE);
            } else if (serviceID.equals("479") && Turn.equals("false")) {
                alahlyRealState.setVisibility(View.GONE);
            } else if (serviceID.equals("648") && Turn.equals("false")) {
                contact.setVisibility(View.GONE);
            } else if (serviceID.equals("594") && Turn.equals("false")) {
                depositVodCash.setVisibility(View.GONE);
            } else if (serviceID.equals("598") && Turn.equals("false")) {
                refiInstallments.setVisibility(View.GONE);
            } else if (serviceID.equals("602") && Turn.equals("false")) {
                gastech.setVisibility(View.GONE);
            } else if (serviceID.equals("642") && Turn.equals("false")) {
                alexBank.setVisibility(View.GONE);
            } else if (serviceID.equals("644") && Turn.equals("false")) {
                olaLeltamer.setVisibility(View.GONE);
            } else if (serviceID.equals("646") && Turn.equals("false")) {
                acceptPayments.setVisibility(View.GONE);
            } else if (serviceID.equals("647") && Turn.equals("false")) {
                altadamonInstitution.setVisibility(View.GONE);
            } else if (serviceID.equals("651") && Turn.equals("false")) {
                egyptGate.setVisibility(View.GONE);
            } else if (serviceID.equals("649") && Turn.equals("false")) {
                installments.setVisibility(View.GONE);
            } else if (serviceID.equals("652") && Turn.equals("false")) {
                goldenHorse.setVisibility(View.GONE);
            } else if (serviceID.equals("653") && Turn.equals("false")) {
                flyon.setVisibility(View.GONE);
            } else if (serviceID.equals("654") && Turn.equals("false")) {
                travelStart.setVisibility(View.GONE);
            } else if (serviceID.equals("655") && Turn.equals("false")) {
                alrabeeaTourism.setVisibility(View.GONE);
            } else if (serviceID.equals("656") && Turn.equals("false")) {
                doctorsSave.setVisibility(View.GONE);
            } else if (serviceID.equals("664") && Turn.equals("false")) {
                forsanAlmajd.setVisibility(View.GONE);
            } else if (serviceID.equals("657") && Turn.equals("false")) {
                doctorsPayment.setVisibility(View.GONE);
            } else if (serviceID.equals("824") && Turn.equals("false")) {
                swvl.setVisibility(View.GONE);
            } else if (serviceID.equals("826") && Turn.equals("false")) {
                nileAir.setVisibility(View.GONE);
            } else if (serviceID.equals("823") && Turn.equals("false")) {
                constructionHousingCooperatives.setVisibility(View.GONE);
            } else if (serviceID.equals("638") && Turn.equals("false")) {
                housingDevelopmentBank.setVisibility(View.GONE);
            } else if (serviceID.equals("779") && Turn.equals("false")) {
                tamweel.setVisibility(View.GONE);
            } else if (serviceID.equals("798") && Turn.equals("false")) {
                aswanBusinessmen.setVisibility(View.GONE);
            } else if (serviceID.equals("678") && Turn.equals("false")) {
                contactRealEstateFinance.setVisibility(View.GONE);
            } else if (serviceID.equals("673") && Turn.equals("false")) {
                monthlyInstallments.setVisibility(View.GONE);
            } else if (serviceID.equals("778") && Turn.equals("false")) {
                moneyFellows.setVisibility(View.GONE);
            } else if (serviceID.equals("783") && Turn.equals("false")) {
                babRizqInstitute.setVisibility(View.GONE);
            } else if (serviceID.equals("845") && Turn.equals("false")) {
                socialHousingAdvancePayments.setVisibility(View.GONE);
            } else if (serviceID.equals("483") && Turn.equals("false")) {
                orangeCompanies.setVisibility(View.GONE);
            } else if (serviceID.equals("675") && Turn.equals("false")) {
                leadInstallments.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the stored language code, makes it the JVM default locale and pushes it into the
     * resources configuration, so later getString and layout inflation in this activity use that
     * language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // A fresh Configuration carries only the locale, and updateConfiguration merges it into
        // the current resources.
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Called twice per onCreate, once by loadLanguage and once by init; both read the same
     * "key_lang" value, and with nothing stored the result is "ar".
     */
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", Activity.MODE_PRIVATE);
        return pref.getString("key_lang", "ar");
    }

    /**
     * Copies the stored privilege set into a list for index-based looping; the copy gives no
     * guaranteed order, which is fine because each entry is handled independently.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences prefs = getSharedPreferences("pref_privilage",
                Activity.MODE_PRIVATE);
        // null as the default lets the code tell "never stored" apart from a stored set.
        Set<String> set = prefs.getStringSet("arr_priviliage", null);
        ArrayList<String> servicesList = new ArrayList<>();
        // A missing set falls through to the empty list created above, so callers never receive
        // null.
        if (set != null) {
            servicesList = new ArrayList<>(set);
        }
        return servicesList;
    }
}

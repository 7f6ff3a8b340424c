/*
 * Builds the home menu of service tiles. On create it applies the saved language, inflates the
 * layout, and fills a single-column RecyclerView with tiles. A tile appears only when its category
 * still has at least one enabled privilege, judged from the privilege names stored in
 * SharedPreferences. A tap on a tile comes back through click, which matches the tile title
 * against the same localized strings and starts that service's screen. The toolbar's navigation
 * button starts MainHome instead. The per-category counter fields are shared state: getAllItemList
 * fills them and nothing resets them.
 */
package com.drarevel.mongezpay.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Advertisment.Broker;
import com.drarevel.mongezpay.activities.AirCharge.category_airCharge;
import com.drarevel.mongezpay.activities.BookingTickets.TicketsCategory;
import com.drarevel.mongezpay.activities.Channels.ChanelCategory;
import com.drarevel.mongezpay.activities.ChargeCards.category_chargeCard;
import com.drarevel.mongezpay.activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.mongezpay.activities.Donation.Donation2;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.mongezpay.activities.FinancialTransaction.OneCardInquiry;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitesCategory;
import com.drarevel.mongezpay.activities.Gigat.AddGigatEnquiry;
import com.drarevel.mongezpay.activities.Insurances.CategoryInsurances;
import com.drarevel.mongezpay.activities.InternetBills.Internet_bills_categories;
import com.drarevel.mongezpay.activities.LandPhone.CategoryLandPhone;
import com.drarevel.mongezpay.activities.LandPhone.NewLineLand;
import com.drarevel.mongezpay.activities.Offers.Offers;
import com.drarevel.mongezpay.activities.OnlinePayment.CategoryOnlinePayment;
import com.drarevel.mongezpay.activities.Performa.PerformaInquiry;
import com.drarevel.mongezpay.activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.mongezpay.adapter.adapter_recycle_home;
import com.drarevel.mongezpay.model.HomeModel;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the adapter's click listener, so tile taps are routed back here by title rather than
 * by position.
 */
public class Home extends AppCompatActivity implements adapter_recycle_home.Click_Item {
    private RecyclerView recycle_home;
    private Toolbar toolbar;
    /**
     * Each counter holds how many privileges of one category are disabled. It is compared with
     * that category's exact code count when tiles are chosen. The counters start at zero for each
     * new instance and are only ever incremented, so getAllItemList relies on running once per
     * instance.
     */
    private int checkAirCharge = 0, checkChargeCards = 0, checkLandPhone = 0, checkInternetBills = 0, checkMobileBills = 0,
            checkDonations = 0, checkAdministrative = 0,checkDonations2 = 0, checkFinancial = 0, checkChannels = 0, checkOnlinePayment = 0,
            checkTickets = 0, checkElect = 0, checkBuyLines = 0, checkExpense = 0, checkInsurances = 0, checkPerforma = 0,checkGigat = 0,checkOneCard = 0,checkCompanyInvoice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView and before any getString call, so that
        // the layout, the tile titles and the titles compared in click all resolve in the same
        // language.
        loadLanguage();
        setContentView(R.layout.activity_services);
        // Order matters: init looks up the views and builds the list, and only then can onClick
        // attach a listener to the toolbar, which would still be null otherwise.
        init();
        onClick();
    }

    /**
     * Both views must be found before assign runs, because assign sets the toolbar icon and
     * getData sets the RecyclerView's layout manager and adapter.
     */
    private void init() {
        recycle_home = findViewById(R.id.recycle_home);
        toolbar = findViewById(R.id.toolbar_services);
        assign();
    }

    private void assign() {
        // Only "en" gets the left-pointing arrow. Every other code, including the default "ar",
        // gets the right-pointing one, matching a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        getData();
    }

    /**
     * Wires the computed tile list into the RecyclerView and registers this activity as the click
     * target. setlistner is called after setAdapter, so a tap can only reach click once both are
     * done.
     */
    private void getData() {
        ArrayList<HomeModel> list = getAllItemList();
        // A grid with a span count of 1 in vertical orientation lays the tiles out as one column,
        // in the order getAllItemList added them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycle_home.setLayoutManager(gridLayoutManager);
        adapter_recycle_home adapter_recycle_home = new adapter_recycle_home(this, list);
        recycle_home.setAdapter(adapter_recycle_home);
        adapter_recycle_home.setlistner(this);


    }

    // A category is hidden only when every one of its privileges is disabled ("false").
    private ArrayList<HomeModel> getAllItemList() {
        // Works in two passes. First it tallies disabled privilege codes per category, then it
        // adds a tile for each category whose tally falls short of that category's full code
        // count. A category's set of codes and the number it is compared with must be changed
        // together. For example, air charging lists 7 codes and is compared with 7; if only 6 of
        // them are disabled, 6 != 7 and its tile is still shown.
        ProgressDialog progressDialog = new ProgressDialog(this);
        ArrayList<HomeModel> allItems = new ArrayList<HomeModel>();
        // An empty list means every counter stays at 0, so no comparison matches and every
        // category tile is shown.
        ArrayList<String> list = getListFromPreference();

        // The tally does not depend on the order of the entries, so an unordered source list gives
        // the same result.
        for (int j = 0; j < list.size(); j++) {
            // For one stored privilege name, value holds its enabled flag and intvalue holds its
            // numeric code. Both are compared as strings, so a code only matches when its text
            // matches exactly.
            String value = progressDialog.getString(list.get(j));
            String intvalue = progressDialog.getInt(list.get(j));
            // A code is counted only when its flag is exactly "false". Any other flag text, such
            // as "true", leaves the counter unchanged and keeps the category visible.
            if ((intvalue.equals("7") || intvalue.equals("37") || intvalue.equals("39") || intvalue.equals("38") || intvalue.equals("26")|| intvalue.equals("40") || intvalue.equals("41")) && value.equals("false")) {
                checkAirCharge++;
            }
            if ((intvalue.equals("10") || intvalue.equals("42") || intvalue.equals("43") || intvalue.equals("44")) && value.equals("false")) {
                checkChargeCards++;
            }
            if ((intvalue.equals("1") || intvalue.equals("78")) && value.equals("false")) {
                checkLandPhone++;
            }
            if ((intvalue.equals("36") || intvalue.equals("8") || intvalue.equals("3") || intvalue.equals("2") || intvalue.equals("33") || intvalue.equals("31") || intvalue.equals("125") || intvalue.equals("126") || intvalue.equals("129") || intvalue.equals("34") || intvalue.equals("195") || intvalue.equals("211")) && value.equals("false")) {
                checkInternetBills++;
            }
            if ((intvalue.equals("4") || intvalue.equals("5") || intvalue.equals("6") || intvalue.equals("71") || intvalue.equals("109")) && value.equals("false")) {
                checkMobileBills++;
            }
            if ((intvalue.equals("11") || intvalue.equals("12") || intvalue.equals("13") || intvalue.equals("14") || intvalue.equals("15") || intvalue.equals("16") || intvalue.equals("18") || intvalue.equals("19") || intvalue.equals("20") || intvalue.equals("21") || intvalue.equals("22")) && value.equals("false")) {
                checkAdministrative++;
            }
            if ((intvalue.equals("28") || intvalue.equals("29") || intvalue.equals("30") || intvalue.equals("169") || intvalue.equals("170") || intvalue.equals("171") || intvalue.equals("172")
                    || intvalue.equals("173") || intvalue.equals("174") || intvalue.equals("175") || intvalue.equals("176") || intvalue.equals("177")|| intvalue.equals("178")
                    || intvalue.equals("179")|| intvalue.equals("180")|| intvalue.equals("181")|| intvalue.equals("182")) && value.equals("false")) {
                checkDonations++;
            }

            // Some categories own a single code. For these, one disabled entry is enough to reach
            // the count of 1 and hide the tile.
            if (intvalue.equals("183") && value.equals("false")){
                checkDonations2++;
            }
            if ((intvalue.equals("127") || intvalue.equals("216")) && value.equals("false")) {
                checkChannels++;
            }
            if ((intvalue.equals("73") || intvalue.equals("74") || intvalue.equals("75") || intvalue.equals("79") ||
                    intvalue.equals("77") || intvalue.equals("164") || intvalue.equals("204") || intvalue.equals("236") ||
                    intvalue.equals("555") || intvalue.equals("340") || intvalue.equals("594") || intvalue.equals("341") || intvalue.equals("363") || intvalue.equals("421") || intvalue.equals("479") || intvalue.equals("465")) && value.equals("false")) {
                checkFinancial++;
            }
            if ((intvalue.equals("25") || intvalue.equals("232") || intvalue.equals("234") )&& value.equals("false")) {
                checkElect++;
            }
            if (intvalue.equals("76") && value.equals("false")){
                checkCompanyInvoice++;
            }
            if (intvalue.equals("35") && value.equals("false")){
                checkGigat++;
            }
            if (intvalue.equals("60") && value.equals("false")){
                checkPerforma++;
            }
            if ((intvalue.equals("217") || intvalue.equals("258") || intvalue.equals("293") )&& value.equals("false")){
                checkExpense++;
            }
            if ((intvalue.equals("220") || intvalue.equals("419") || intvalue.equals("219") || intvalue.equals("540")) && value.equals("false")){
                checkInsurances++;
            }
            if (intvalue.equals("27") && value.equals("false")){
                checkOneCard++;
            }
            if(intvalue.equals("191") && value.equals("false")){
                checkBuyLines++;
            }
            // This category owns 21 codes. The literals here and the constant 21 compared with
            // checkOnlinePayment must be kept in step.
            if ((intvalue.equals("237")|| intvalue.equals("238")|| intvalue.equals("239")|| intvalue.equals("247")||
                    intvalue.equals("248")|| intvalue.equals("249")|| intvalue.equals("250")|| intvalue.equals("251")||
                    intvalue.equals("252")|| intvalue.equals("253")|| intvalue.equals("254")|| intvalue.equals("255")||
                    intvalue.equals("256")|| intvalue.equals("257")||intvalue.equals("422")||intvalue.equals("423")||
                    intvalue.equals("541")||intvalue.equals("542")|| intvalue.equals("471") || intvalue.equals("558") || intvalue.equals("491")) && value.equals("false") ){
                checkOnlinePayment++;
            }
            if ((intvalue.equals("240")|| intvalue.equals("241") || intvalue.equals("242") || intvalue.equals("243") || intvalue.equals("244")
                    || intvalue.equals("245")|| intvalue.equals("246") || intvalue.equals("543") || intvalue.equals("597")) && value.equals("false") ){
                checkTickets++;
            }



        }
        // The tests use != rather than <. A tile is therefore dropped only when its tally equals
        // the listed count exactly; a tally above that count shows the tile again. The order of
        // these adds sets the order of the tiles on screen.
        if (checkAirCharge != 7) {
            allItems.add(new HomeModel(getResources().getString(R.string.Air_charging), R.drawable.white_charge));
        }
        if (checkChargeCards != 4) {
            allItems.add(new HomeModel(getResources().getString(R.string.Shipping_Cards), R.drawable.white_cards));
        }
        if (checkLandPhone != 2) {
            allItems.add(new HomeModel(getResources().getString(R.string.billMisrEtislat), R.drawable.white_telephone));
        }
        if (checkInternetBills != 12) {
            allItems.add(new HomeModel(getResources().getString(R.string.internet_bills), R.drawable.white_internet));
        }
        if (checkMobileBills != 5) {
            allItems.add(new HomeModel(getResources().getString(R.string.mobile_bills), R.drawable.white_phone));
        }
        if (checkChannels != 2) {
            allItems.add(new HomeModel(getResources().getString(R.string.channels), R.drawable.satellite));
        }
        if (checkAdministrative != 11) {
            allItems.add(new HomeModel(getResources().getString(R.string.adminstrative_services), R.drawable.satellite));
        }

        if (checkDonations != 17) {
            allItems.add(new HomeModel(getResources().getString(R.string.Donations), R.drawable.white_donation));
        }
        // Donation2 shares the donation icon with Donations, but it is gated separately by its own
        // single code.
        if (checkDonations2 != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.donation2), R.drawable.white_donation));
        }

        if (checkGigat != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.add_gigat), R.drawable.white_gigat));
        }
        if (checkPerforma != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.performa), R.drawable.performa));
        }

        if (checkFinancial != 16) {
            allItems.add(new HomeModel(getResources().getString(R.string.Financial_transactions), R.drawable.white_finance));
        }
        if (checkElect != 3) {
            allItems.add(new HomeModel(getResources().getString(R.string.generalFacilites), R.drawable.white_lamp));
        }
        // The offers and product-request tiles have no privilege check and are always added.
        allItems.add(new HomeModel(getResources().getString(R.string.offer), R.drawable.offer));
        allItems.add(new HomeModel(getResources().getString(R.string.reqProduct),R.drawable.cart));
        if (checkCompanyInvoice != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.companyInvoices),R.drawable.company_white));
        }
        if (checkOneCard != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.OneCard),R.drawable.white_finance));
        }
        if(checkExpense != 3){
            allItems.add(new HomeModel(getResources().getString(R.string.ScholasticExpenses),R.drawable.expenses));
        }
        if (checkInsurances != 4){
            allItems.add(new HomeModel(getResources().getString(R.string.Insurances),R.drawable.life_insurance));
        }
        if (checkBuyLines != 1){
            allItems.add(new HomeModel(getResources().getString(R.string.buyNewLine),R.drawable.sim));
        }
        if (checkOnlinePayment != 21){
            allItems.add(new HomeModel(getResources().getString(R.string.onlinePayment),R.drawable.pay));
        }
        if (checkTickets != 9){
            allItems.add(new HomeModel(getResources().getString(R.string.tickets),R.drawable.ticket));
        }
        // The broker announcement tile is likewise always present and always comes last in the
        // list.
        allItems.add(new HomeModel(getResources().getString(R.string.brokerAnnouncement),R.drawable.satellite));

        return allItems;
    }


    /**
     * Returns the stored privilege names as a list. When the string set under "arr_priviliage" is
     * absent, it returns an empty list rather than null, so callers can loop without a null check.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        // The default of null is what tells a missing set apart from a stored one, so the null
        // check below can pick the empty-list path.
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> list = new ArrayList<>();
        if (set != null) {
            // The set is copied into a new ArrayList, so the loop in getAllItemList works on its
            // own list rather than on the set returned from preferences.
            list = new ArrayList<String>(set);
        }
        return list;
    }

    /**
     * Dispatches by comparing the tapped title with each localized tile string in turn. It relies
     * on the adapter passing back the same text getAllItemList used, and on the locale being
     * unchanged since then. A title that matches no branch does nothing.
     */
    @Override
    public void click(String title) {
        // Every branch launches its screen with CLEAR_TOP and CLEAR_TASK, the same flags the
        // toolbar's back navigation uses.
        if (title.equals(getResources().getString(R.string.Air_charging))) {
            Intent i = new Intent(Home.this, category_airCharge.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.Shipping_Cards))) {
            Intent i = new Intent(Home.this, category_chargeCard.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.billMisrEtislat))) {
            Intent i = new Intent(Home.this, CategoryLandPhone.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.internet_bills))) {
            Intent i = new Intent(Home.this, Internet_bills_categories.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.mobile_bills))) {
            Intent i = new Intent(Home.this, Mobile_bills.class);
            // Mobile_bills is the only destination given an extra: "keyCheck" set to "false". The
            // receiving screen reads this extra under that exact key.
            i.putExtra("keyCheck", "false");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.channels))) {
            Intent i = new Intent(Home.this, ChanelCategory.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.OneCard))) {
            Intent i = new Intent(Home.this, OneCardInquiry.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.Donations))) {
            Intent i = new Intent(Home.this, Donations.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.add_gigat))) {
            Intent i = new Intent(Home.this, AddGigatEnquiry.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.Financial_transactions))) {
            Intent i = new Intent(Home.this, Financial_transactions_category.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.generalFacilites))) {
            Intent i = new Intent(Home.this, GeneralFacilitesCategory.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.offer))) {
            Intent i = new Intent(Home.this, Offers.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.reqProduct))) {
            Intent i = new Intent(Home.this, RequestProducts.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.companyInvoices))) {
            Intent i = new Intent(Home.this, CompanyInvoice.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.Insurances))) {
            Intent i = new Intent(Home.this, CategoryInsurances.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.ScholasticExpenses))) {
            Intent i = new Intent(Home.this, CategoryScholasticExpenses.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if(title.equals(getResources().getString(R.string.performa))){
            Intent i = new Intent(Home.this, PerformaInquiry.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.onlinePayment))) {
            Intent i = new Intent(Home.this, CategoryOnlinePayment.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else if (title.equals(getResources().getString(R.string.tickets))) {
            Intent i = new Intent(Home.this, TicketsCategory.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.adminstrative_services))) {
            Intent i = new Intent(Home.this, administrative_services.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.donation2))) {
            Intent i = new Intent(Home.this, Donation2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.buyNewLine))) {
            Intent i = new Intent(Home.this, NewLineLand.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.brokerAnnouncement))) {
            Intent i = new Intent(Home.this, Broker.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }

    }

    /**
     * Overrides the toolbar's navigation button so it explicitly starts MainHome with the clearing
     * flags instead of finishing this activity.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home.this, MainHome.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Applies the language code from preferences as the default Locale and pushes it into the base
     * context's resources. Later resource lookups in this activity then return strings for that
     * language.
     */
    private void loadLanguage() {
        String lang = getLangCode();

        // The stored code is used directly as the language tag. The default "ar" gives an Arabic
        // locale, and "en" gives English.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The current display metrics are passed along so that only the locale changes and screen
        // density and size stay as they are.
        getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Both loadLanguage and assign call this, so the stored "key_lang" value decides the locale
     * and the arrow direction together.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // If no language was ever saved, this returns "ar". Arabic is then used, and assign picks
        // the right-pointing arrow.
        return preferences.getString("key_lang", "ar");
    }
}

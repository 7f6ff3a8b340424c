/*
 * Exercises the internet-bill, WE package, land-phone, new-line and extra-gigabyte screens under
 * Robolectric by walking the menus and filling their forms. The home and categories fields cache
 * the Home and internet-category screens, so later open() and internet() calls tap from them
 * instead of logging in again. enquire() types a governorate code and number and returns the pay
 * screen. printReceipt() then waits for the pay button, taps it, presses print in the dialog and
 * waits for Result. Success tests finish with assertPaid() on agent 1's State; error tests use
 * clickFor() with the expected toast.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.Gigat.AddGigatEnquiry;
import com.drarevel.mongezpay.activities.Gigat.AddGigatPay;
import com.drarevel.mongezpay.activities.InternetBills.InquiryOrangeDSL;
import com.drarevel.mongezpay.activities.InternetBills.InquiryVodafoneDsl;
import com.drarevel.mongezpay.activities.InternetBills.Internet_bills_categories;
import com.drarevel.mongezpay.activities.InternetBills.Internet_bills_inquire;
import com.drarevel.mongezpay.activities.InternetBills.Internet_bills_pay;
import com.drarevel.mongezpay.activities.InternetBills.WePayment;
import com.drarevel.mongezpay.activities.LandPhone.CategoryLandPhone;
import com.drarevel.mongezpay.activities.LandPhone.Land_phone_bill;
import com.drarevel.mongezpay.activities.LandPhone.NewLineLand;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import backend.State;

/** Internet bills, WE packages, land phone bills, new land lines and extra gigabytes. */
public class InternetLandlineTest extends AppTest {

    /**
     * Set by open() on first use. While it is null, the next open() logs in as the default agent;
     * the low-credit test sets it itself after logging in as agent2.
     */
    private Home                        home;
    /**
     * Set by internet() on first use. Every later card tap starts from this same category screen.
     */
    private Internet_bills_categories   categories;

    // ---- the jobs ----

    @Test
    public void teDataBillIsPaidAndPrinted() {
        useBuiltInPrinter();
        Internet_bills_pay pay = enquire(R.id.card_tedata, "02", "23456789");
        assertTrue(shown(pay).contains("Karim Adel"));
        printReceipt(pay, R.id.paybill);
        // The receipt must carry both the 230 bill and the 233.0 total, a cost of 3.
        assertTrue(printedText().contains("230") && printedText().contains("233.0"));
        assertPaid("3", 233.0);
    }

    @Test
    public void teDataRenewalIsPaidAndPrinted() {
        useBuiltInPrinter();
        Internet_bills_pay pay = enquire(R.id.card_tedata_dis, "02", "23450000");
        // The pay screen must show the renewal date the backend gives for this line.
        assertTrue(shown(pay).contains("2024-07-10"));
        printReceipt(pay, R.id.paybill);
        assertTrue(printedText().contains("152.5"));
        assertPaid("33", 152.5);
    }

    @Test
    public void etisalatInternetBillIsCostedPaidAndPrinted() {
        useBuiltInPrinter();
        Internet_bills_pay pay = enquire(R.id.card_etisalat_net, "02", "24567890");
        // The service cost is shown only after the pay screen has opened, so the test polls until
        // 182.0 appears.
        waitFor("the service cost", () -> shown(pay).contains("182.0"));
        printReceipt(pay, R.id.paybill);
        assertTrue(printedText().contains("182.0"));
        assertPaid("36", 182.0);
    }

    @Test
    public void etisalatInternetBillKeepsItsPiastres() {
        useBuiltInPrinter();
        // The stored bill is keyed "02-24567890": code, hyphen, number. Setting it to 180.5 checks
        // that the half survives: with a cost of 2, 182.5 must be shown and charged.
        State.bill("36", "02-24567890").amount = 180.5;
        Internet_bills_pay pay = enquire(R.id.card_etisalat_net, "02", "24567890");
        waitFor("the service cost", () -> shown(pay).contains("182.5"));
        printReceipt(pay, R.id.paybill);
        assertPaid("36", 182.5);
    }

    @Test
    public void orangeDslIsRechargedAndPrinted() {
        useBuiltInPrinter();
        InquiryOrangeDSL dsl = internet(R.id.card_orangeDsl, InquiryOrangeDSL.class);
        type(dsl, R.id.amountOrange, "100");
        type(dsl, R.id.govern_code, "02");
        type(dsl, R.id.tel_num, "22223333");
        click(dsl, R.id.show_res);
        printReceipt(next(Internet_bills_pay.class), R.id.paybill);
        // The typed 100 becomes 102.0 with its cost.
        assertTrue(printedText().contains("102.0"));
        assertPaid("31", 102.0);
    }

    @Test
    public void vodafoneDslIsRechargedAndPrinted() {
        useBuiltInPrinter();
        InquiryVodafoneDsl dsl = internet(R.id.card_vodafoneDsl, InquiryVodafoneDsl.class);
        type(dsl, R.id.amountDsl, "50");
        type(dsl, R.id.clientName, "Nadia Samy");
        type(dsl, R.id.mobileNum, "01011112222");
        click(dsl, R.id.show_res);
        printReceipt(next(Internet_bills_pay.class), R.id.paybill);
        // The typed 50 becomes 51.5, and the receipt must also show the mobile number.
        assertTrue(printedText().contains("51.5") && printedText().contains("01011112222"));
        assertPaid("129", 51.5);
    }

    @Test
    public void wePackageIsPickedPaidAndPrinted() {
        useBuiltInPrinter();
        Internet_bills_inquire q = internet(R.id.card_newWe, Internet_bills_inquire.class);
        WePayment we = enquire(q, "02", "26667777", WePayment.class);
        assertTrue(shown(we).contains("Tamer Ali") && shown(we).contains("105.0"));
        // Each package row must show its name and price joined by a line break.
        assertTrue(rows(we, R.id.recyclePackages).contains("Mega 250 GB\n330"));
        click(we, R.id.updateBill);
        type(we, R.id.textWeBill, "");
        click(we, R.id.inquiry);
        // Enquiring with the amount emptied must be refused with the fill-all message.
        assertEquals(string(R.string.fill_all_f), toast());
        type(we, R.id.textWeBill, "330");
        click(we, R.id.inquiry);
        // The pay button shows only after the new amount is enquired. 330 plus a cost of 3 then
        // gives 333.0.
        waitFor("the new total", () -> we.findViewById(R.id.paybill).getVisibility() == View.VISIBLE);
        printReceipt(we, R.id.paybill);
        assertTrue(printedText().contains("330") && printedText().contains("333.0"));
        assertPaid("195", 333.0);
    }

    @Test
    public void landPhoneBillIsPaidAndPrintedOverBluetooth() {
        useBluetoothPrinter();
        Land_phone_bill land = landPhoneBill();
        type(land, R.id.code_gov_land_bill, "02");
        type(land, R.id.phone_land_bill, "25551234");
        click(land, R.id.enquiry_land_phone_bill);
        // The land bill arrives with the backend's answer, so the test waits for the customer name
        // before paying.
        waitFor("the land bill", () -> shown(land).contains("Adel Fawzy"));
        click(land, R.id.pay_bill_land);
        // Paying opens the print dialog. Since the Bluetooth printer is selected, a printer is
        // then picked from the list.
        clickPrint();
        pickBluetoothPrinter();
        // 97 is deducted from agent 1's 5000.
        assertPaid("1", 97.0);
    }

    @Test
    public void newLandLineIsRequestedAndPrinted() throws Exception {
        useBuiltInPrinter();
        NewLineLand line = newLine();
        // Both images are attached before the request; with none, the screen refuses with the
        // two-image message.
        attach(line, R.id.upload1);
        attach(line, R.id.upload2);
        click(line, R.id.add_newLine);
        next(Result.class);
        // The receipt must carry the typed name and a " : 1" line.
        assertTrue(printedText().contains("Mona Adel") && printedText().contains(" : 1\n"));
    }

    @Test
    public void extraGigabytesArePaidAndPrinted() {
        useBuiltInPrinter();
        AddGigatEnquiry gigat = open(string(R.string.add_gigat), AddGigatEnquiry.class);
        type(gigat, R.id.tel_gigat, "2345678");
        click(gigat, R.id.choose_chargeType);
        // The package choice can be made only once btn_gigat becomes visible after the backend
        // answers.
        waitFor("the packages", () -> gigat.findViewById(R.id.btn_gigat).getVisibility() == View.VISIBLE);
        ((Spinner) gigat.findViewById(R.id.spinner_type)).setSelection(1);
        click(gigat, R.id.btn_gigat);
        AddGigatPay pay = next(AddGigatPay.class);
        assertTrue(rows(pay, R.id.recycleDetails).contains("Hany Fathy") && shown(pay).contains("101.5"));
        click(pay, R.id.pay_addGigat);
        next(Result.class);
        // The number typed as 2345678 is expected on the receipt as 084-2345678, next to the 101.5
        // total.
        assertTrue(printedText().contains("084-2345678") && printedText().contains("101.5"));
        assertPaid("35", 101.5);
    }

    // ---- the error paths ----

    @Test
    public void emptyFieldsAreRefused() {
        Internet_bills_inquire q = internet(R.id.card_tedata, Internet_bills_inquire.class);
        // Both fields are empty, so the enquiry is refused at once.
        clickFor(q, R.id.show_res, string(R.string.fill_all_f));
        Internet_bills_inquire manual = internet(R.id.card_manualNewWe, Internet_bills_inquire.class);
        type(manual, R.id.govern_code, "02");
        type(manual, R.id.tel_num, "26667777");
        // The code and number alone are not enough for the manual WE card, so it is refused.
        clickFor(manual, R.id.show_res, string(R.string.fill_all_f));
        InquiryOrangeDSL dsl = internet(R.id.card_orangeDsl, InquiryOrangeDSL.class);
        type(dsl, R.id.govern_code, "02");
        clickFor(dsl, R.id.show_res, string(R.string.fill_all_f));
        // A new-line request without images is refused with the two-image message.
        clickFor(newLine(), R.id.add_newLine, string(R.string.add_twoImage));
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void serverErrorsAreShown() {
        String noBill = "No open bill for this number";
        // Both cards send the unknown number 11110000 and must show the backend's no-bill text.
        for (int card : new int[]{R.id.card_linkdotnet, R.id.card_etisalat_net}) {
            Internet_bills_inquire q = internet(card, Internet_bills_inquire.class);
            type(q, R.id.govern_code, "02");
            type(q, R.id.tel_num, "11110000");
            clickFor(q, R.id.show_res, noBill);
        }
        Land_phone_bill land = landPhoneBill();
        type(land, R.id.code_gov_land_bill, "02");
        type(land, R.id.phone_land_bill, "11110000");
        clickFor(land, R.id.enquiry_land_phone_bill, noBill);
        AddGigatEnquiry gigat = open(string(R.string.add_gigat), AddGigatEnquiry.class);
        type(gigat, R.id.tel_gigat, "1110000");
        // The gigabyte enquiry has its own message for an unknown line.
        clickFor(gigat, R.id.choose_chargeType, "No TE Data line with this number");
    }

    @Test
    public void tooLittleCreditPaysNothing() {
        // Logging in as agent2 fills home here, so open() does not log in as agent 1 again.
        click(login("agent2", "5678"), R.id.services);
        home = next(Home.class);
        clickFor(enquire(R.id.card_tedata, "02", "23456789"), R.id.paybill, "Not enough credit");
        clickFor(enquire(R.id.card_tedata_dis, "02", "23450000"), R.id.paybill, "Not enough credit");
        Internet_bills_inquire q = internet(R.id.card_newWe, Internet_bills_inquire.class);
        clickFor(enquire(q, "02", "26667777", WePayment.class), R.id.paybill, "Not enough credit");
        // The land bill is raised to 200, above agent2's 150. The pay button must then stay hidden
        // rather than fail on a tap.
        State.bill("1", "02-25551234").amount = 200;
        Land_phone_bill land = landPhoneBill();
        type(land, R.id.code_gov_land_bill, "02");
        type(land, R.id.phone_land_bill, "25551234");
        click(land, R.id.enquiry_land_phone_bill);
        waitFor("the land bill", () -> shown(land).contains("Adel Fawzy"));
        assertEquals(View.GONE, land.findViewById(R.id.pay_bill_land).getVisibility());
        assertTrue(State.transactions(0).isEmpty());
        // agent2's credit must stay at 150.
        assertEquals(150.0, State.agent("2").credit, 0.001);
    }

    @Test
    public void unknownTokenSendsTheAgentToLogin() {
        Internet_bills_inquire q = internet(R.id.card_tedata, Internet_bills_inquire.class);
        // The token stored at login is kept so it can be written back after each redirect.
        String token = pref("userinfo", "usertoken");
        // Changing agent 1's server token makes the stored token unknown to the backend.
        State.agent("1").token = "another";
        type(q, R.id.govern_code, "02");
        type(q, R.id.tel_num, "23456789");
        click(q, R.id.show_res);
        toLogin(token);
        InquiryOrangeDSL dsl = internet(R.id.card_orangeDsl, InquiryOrangeDSL.class);
        type(dsl, R.id.amountOrange, "100");
        type(dsl, R.id.govern_code, "02");
        type(dsl, R.id.tel_num, "22223333");
        click(dsl, R.id.show_res);
        toLogin(token);
        // No tap follows here: opening the land bill screen is enough to lead to Login.
        landPhoneBill();
        toLogin(token);
        assertTrue(State.transactions(0).isEmpty());
    }

    // ---- steps ----

    private <T extends Activity> T open(String tile, Class<T> screen) {
        if (home == null) {
            click(login(), R.id.services);
            home = next(Home.class);
        }
        // The Home row is chosen by its label text.
        clickRow(home.findViewById(R.id.recycle_home), tile);
        return next(screen);
    }

    private <T extends Activity> T internet(int card, Class<T> screen) {
        if (categories == null) {
            categories = open(string(R.string.internet_bills), Internet_bills_categories.class);
        }
        click(categories, card);
        return next(screen);
    }

    private Internet_bills_pay enquire(int card, String gov, String number) {
        // Cards whose enquiry leads to Internet_bills_pay use this form. WE packages use the
        // four-argument form with WePayment.
        return enquire(internet(card, Internet_bills_inquire.class), gov, number, Internet_bills_pay.class);
    }

    private <T extends Activity> T enquire(Internet_bills_inquire q, String gov, String number, Class<T> payScreen) {
        type(q, R.id.govern_code, gov);
        type(q, R.id.tel_num, number);
        click(q, R.id.show_res);
        return next(payScreen);
    }

    private Land_phone_bill landPhoneBill() {
        click(open(string(R.string.billMisrEtislat), CategoryLandPhone.class), R.id.LandPhoneBill);
        return next(Land_phone_bill.class);
    }

    private NewLineLand newLine() {
        // The three text fields are filled with fixed values. Images are left to the caller, so
        // the refusal test can request without them.
        NewLineLand line = open(string(R.string.buyNewLine), NewLineLand.class);
        type(line, R.id.gov_newLine, "02");
        type(line, R.id.phone_newLine, "27778888");
        type(line, R.id.name_newLine, "Mona Adel");
        return line;
    }

    // The gallery answers the upload button with a PNG from the app's cache, as a content Uri.
    private void attach(NewLineLand line, int upload) throws Exception {
        click(line, upload);
        Intent pick = shadowOf(line).getNextStartedActivityForResult().intent;
        File png = new File(app.getCacheDir(), "id" + upload + ".png");
        // An 8x8 RGB PNG is written through the JVM's ImageIO into the app cache.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The authority must match the app's FileProvider for the file to be served as a content
        // Uri.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(app, "com.drarevel.mongezpay.provider", png));
        shadowOf(line).receiveResult(pick, Activity.RESULT_OK, picked);
        // Started intents are cleared so the next started screen comes from the following tap.
        clearStarted();
    }

    /** Taps and waits for the toast the tap should bring (at once or from the backend's answer). */
    private static void clickFor(Activity screen, int id, String toast) {
        // The toast record is reset first so a matching toast from an earlier step cannot satisfy
        // the wait.
        ShadowToast.reset();
        click(screen, id);
        waitFor(toast, () -> toast.equals(toast()));
    }

    private void clickPrint() {
        // Waits for a showing dialog that holds the print button; the button is then clicked
        // inside that dialog's views.
        waitFor("the print dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.print) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
    }

    private void printReceipt(Activity pay, int payButton) {
        // The pay button may appear only after the backend answers, so the test waits for it to
        // become visible.
        waitFor("the pay button", () -> pay.findViewById(payButton).getVisibility() == View.VISIBLE);
        click(pay, payButton);
        clickPrint();
        next(Result.class);
    }

    /** Login opens with the stored login wiped; the app's old token is put back for the next screen. */
    private void toLogin(String token) {
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));
        // Writes back the saved token and user id 1, so the next screen starts with the same
        // refused session.
        app.getSharedPreferences("userinfo", 0).edit().putString("usertoken", token).putString("userid", "1").apply();
    }

    private static String shown(Activity screen) {
        // Collects the texts in the activity window's decor view.
        return texts(screen.getWindow().getDecorView());
    }

    private static String rows(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // at 1080x2000 before its texts are read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        return texts(rows);
    }

    private static void assertPaid(String service, double total) {
        List<State.Tx> paid = State.transactions(1);
        // Exactly one transaction must exist for agent 1.
        assertEquals(1, paid.size());
        assertEquals(service, paid.get(0).serviceId);
        assertEquals(total, paid.get(0).total, 0.001);
        // Agent 1 starts with 5000, so for a total of 233.0 the remaining credit must be 4767.
        assertEquals(5000.0 - total, State.agent("1").credit, 0.001);
    }
}

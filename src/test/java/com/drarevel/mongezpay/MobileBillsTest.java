/*
 * Runs the mobile bills screen for Vodafone, Orange, WE and two forms of Etisalat: open the
 * services menu's mobile bills tile, pick a provider card, type a number, enquire, pay, then print
 * or share the receipt. The field screen carries the open Mobile_bills activity between helper
 * calls, so open with a null home reuses the screen left by an earlier step. After a payment, paid
 * compares the printed receipt, agent 1's first recorded transaction and its remaining credit. The
 * credit drops by the shown total, which is larger than the bill amount. Refusals (empty number,
 * unknown number, low credit, stale token) are checked through toasts, hidden Pay buttons and the
 * login screen.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Mobile_bills;
import com.drarevel.mongezpay.activities.Result;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** The mobile bills screen: each provider's bill is enquired, paid and its receipt printed. */
public class MobileBillsTest extends AppTest {

    /**
     * The Mobile_bills activity found by open; it is set only when open is given a home, and every
     * other helper reads it.
     */
    private Mobile_bills screen;

    @Test
    public void vodafoneBillIsPaidAndPrinted() {
        useBuiltInPrinter();
        // The shown total of 122.5 is the 120.5 bill plus 2.0, so paid expects credit 5000 − 122.5
        // = 4877.5.
        enquire(login(), R.id.relative_vod_bill, R.id.phone_num_vod_bill, "01012345678", R.id.enquiry_vod, R.id.totalCost_re_vod);
        assertEquals("122.5", text(R.id.totalCost_re_vod));
        payAndPrint(R.id.pay_bill_vod);
        paid("01012345678", "120.5", 4877.5);
    }

    @Test
    public void orangeBillIsRepricedPaidAndPrinted() {
        useBuiltInPrinter();
        enquire(login(), R.id.relative_orange_bill, R.id.phone_num_orange_bill, "01234567890", R.id.enquiry_orange, R.id.totalCost_re_orange);
        // The enquired Orange bill is 210.0, and its edit dialog lets a smaller part be paid.
        assertEquals("210.0", text(R.id.txt_bill_orange));
        click(screen, R.id.edit_orange_bill);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editNewValue_orange)).setText("200");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // Paying 200 of it shows a total of 203.0, so credit falls to 5000 − 203 = 4797 and 10 of
        // the bill stays open.
        waitFor("the new price", () -> "203.0".equals(text(R.id.totalCost_re_orange)));
        payAndPrint(R.id.pay_bill_orange);
        paid("01234567890", "200", 4797);
        // the rest of the bill stays open
        assertEquals(10, State.bill("5", "01234567890").amount, 0.001);
    }

    @Test
    public void etisalatBillIsPaidAndPrinted() {
        useBuiltInPrinter();
        enquire(login(), R.id.frg_etislat_bill, R.id.phone_num_etislat_bill, "01156789012", R.id.enquiry_etislat, R.id.totalCost_etislat);
        // The 95 bill costs its shown total: 5000 − 96.95 = 4903.05.
        assertEquals("96.95", text(R.id.totalCost_etislat));
        payAndPrint(R.id.pay_bill_etislat);
        paid("01156789012", "95", 4903.05);
    }

    @Test
    public void etisalatElevenDigitBillIsPaidAndPrinted() {
        useBuiltInPrinter();
        enquire(login(), R.id.frg_etislat_bill_kh, R.id.phone_num_etislat_bill_kh, "01145678901", R.id.enquiry_etislat_kh, R.id.totalCost_etislat_kh);
        payAndPrint(R.id.pay_bill_etislat_kh);
        // The 64.5 payment leaves 4934, so 66 is taken in all; no total is asserted for this form.
        paid("01145678901", "64.5", 4934);
    }

    @Test
    public void weBillIsPaidAndPrintedOnTheBluetoothPrinter() {
        // With the Bluetooth printer chosen, printing first asks for a printer and then returns to
        // Home, not to Result.
        useBluetoothPrinter();
        enquire(login(), R.id.frg_we_bill, R.id.phone_num_we_bill, "01512345678", R.id.enquiry_we, R.id.totalCost_re_we);
        click(screen, R.id.pay_bill_we);
        choose(R.id.print);
        pickBluetoothPrinter();
        next(Home.class);
        // 140 is paid and 4857 is left, so 143 is taken from 5000.
        assertEquals(140, State.transactions(1).get(0).amount, 0.001);
        assertEquals(4857, State.agent("1").credit, 0.001);
    }

    @Test
    public void aPaidBillsReceiptIsShared() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on a device the public Downloads folder lies under external storage, which the provider serves
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        enquire(login(), R.id.relative_vod_bill, R.id.phone_num_vod_bill, "01012345678", R.id.enquiry_vod, R.id.totalCost_re_vod);
        click(screen, R.id.pay_bill_vod);
        choose(R.id.share);
        // Sharing starts a chooser for a result; its EXTRA_INTENT is the send intent, whose stream
        // is the receipt image named card plus the number.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("card01012345678.png"));
        clearStarted();
        // Answering the chooser with RESULT_OK moves the screen on to Result, and by then exactly
        // one transaction is recorded.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        next(Result.class);
        assertEquals(1, State.transactions(1).size());
    }

    @Test
    public void emptyNumbersAreRefusedAndBackLeadsHome() {
        // Card 0 opens only the mobile bills screen, whose own back button leads to Home.
        open(login(), 0);
        back(R.id.toolbar_mobileBills);
        next(Home.class);
        // the 11-digit Etisalat screen comes last: it still awaits two credit answers when its own arrives
        int[][] screens = {
                {R.id.relative_vod_bill, R.id.enquiry_vod, R.id.toolbar_vodBills, R.string.num_11},
                {R.id.relative_orange_bill, R.id.enquiry_orange, R.id.toolbar_orangeBills, R.string.num_11},
                {R.id.frg_etislat_bill, R.id.enquiry_etislat, R.id.toolbar_etislatBills, R.string.fill_all_f},
                {R.id.frg_we_bill, R.id.enquiry_we, R.id.toolbar_weBills, R.string.num_11},
                {R.id.frg_etislat_bill_kh, R.id.enquiry_etislat_kh, 0, R.string.num_11}};
        for (int[] s : screens) {
            // With home null, each provider card opens inside the same Mobile_bills screen; s[0]
            // is the card, s[1] the enquiry button, s[2] the toolbar (0: none) and s[3] the
            // expected message.
            open(null, s[0]);
            click(screen, s[1]);
            // With nothing typed, Etisalat asks for all fields to be filled, while the others ask
            // for an 11-digit number.
            assertEquals(string(s[3]), toast());
            if (s[2] != 0) back(s[2]);
        }
        // None of these refusals may record a transaction.
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void unknownNumbersShowTheServersMessage() {
        // Three providers each answer the same unknown number with the server's message and keep
        // Pay hidden.
        enquireFails(login(), R.id.relative_vod_bill, R.id.phone_num_vod_bill, R.id.enquiry_vod, R.id.pay_bill_vod);
        back(R.id.toolbar_vodBills);
        enquireFails(null, R.id.frg_etislat_bill, R.id.phone_num_etislat_bill, R.id.enquiry_etislat, R.id.pay_bill_etislat);
        back(R.id.toolbar_etislatBills);
        enquireFails(null, R.id.frg_etislat_bill_kh, R.id.phone_num_etislat_bill_kh, R.id.enquiry_etislat_kh, R.id.pay_bill_etislat_kh);
    }

    @Test
    public void tooLittleCreditKeepsTheBillUnpaid() {
        // The agent2 login gets the Orange bill of 210.0 shown, but the Pay button stays hidden.
        MainHome home = login("agent2", "5678");
        open(home, R.id.relative_orange_bill);
        type(screen, R.id.phone_num_orange_bill, "01234567890");
        click(screen, R.id.enquiry_orange);
        waitFor("the bill", () -> "210.0".equals(text(R.id.txt_bill_orange)));
        assertEquals(View.GONE, screen.findViewById(R.id.pay_bill_orange).getVisibility());
        back(R.id.toolbar_orangeBills);

        // 50 is below Etisalat's 96.95 total: Pay can still be clicked, the server refuses it, and
        // neither a transaction nor a credit change follows.
        State.agent("2").credit = 50;
        enquire(null, R.id.frg_etislat_bill, R.id.phone_num_etislat_bill, "01156789012", R.id.enquiry_etislat, R.id.totalCost_etislat);
        click(screen, R.id.pay_bill_etislat);
        waitFor("the refusal", () -> "No enough credit".equals(toast()));
        assertTrue(State.transactions(0).isEmpty());
        assertEquals(50, State.agent("2").credit, 0.001);
    }

    @Test
    public void aRefusedPaymentCanBeTriedAgain() {
        useBuiltInPrinter();
        enquire(login(), R.id.relative_vod_bill, R.id.phone_num_vod_bill, "01012345678", R.id.enquiry_vod, R.id.totalCost_re_vod);
        // Credit is emptied after the enquiry, so the refusal comes from the payment request
        // itself.
        State.agent("1").credit = 0;
        click(screen, R.id.pay_bill_vod);
        waitFor("the refusal", () -> "No enough credit".equals(toast()));
        State.agent("1").credit = 5000;
        // After the refusal Pay stays enabled, so the same enquiry can be paid once credit is back
        // at 5000, with the same figures as the first test.
        assertTrue(screen.findViewById(R.id.pay_bill_vod).isEnabled());
        payAndPrint(R.id.pay_bill_vod);
        paid("01012345678", "120.5", 4877.5);
    }

    @Test
    public void anUnknownTokenLeadsToLogin() {
        int[][] screens = {{R.id.relative_vod_bill, R.id.phone_num_vod_bill, R.id.enquiry_vod},
                {R.id.frg_etislat_bill_kh, R.id.phone_num_etislat_bill_kh, R.id.enquiry_etislat_kh}};
        for (int[] s : screens) {
            // A fresh login on each pass; the State.login call below then gives the backend a new
            // token for agent 1, so the enquiry carries a stale one.
            open(login(), s[0]);
            type(screen, s[1], "01012345678");
            State.login(State.agent("1"));   // logged in elsewhere
            click(screen, s[2]);
            nextIntent(Login.class);
            assertEquals("x", pref("userinfo", "usertoken"));
        }
    }

    /** Services menu and its mobile bills tile (home null: already there), then a provider's card (0: none). */
    private void open(MainHome home, int card) {
        // With a home the path is services menu, mobile bills tile, then a new Mobile_bills;
        // without one the current screen is kept.
        if (home != null) {
            click(home, R.id.services);
            Home services = next(Home.class);
            clickRow(services.findViewById(R.id.recycle_home), string(R.string.mobile_bills));
            screen = next(Mobile_bills.class);
        }
        if (card != 0) {
            click(screen, card);
            // Each provider card loads the agent's credit, and the later steps wait until it is
            // shown.
            waitFor("the credit", () -> !text(R.id.creditUser).isEmpty());
        }
    }

    /** Enquires and waits for the answer itself: the value it fills in (answer), not for Pay. */
    private void enquire(MainHome home, int card, int field, String number, int enquiry, int answer) {
        open(home, card);
        type(screen, field, number);
        click(screen, enquiry);
        // The wait is on the answer field the caller names, since the providers fill different
        // fields.
        waitFor("the bill", () -> !text(answer).isEmpty());
    }

    private void enquireFails(MainHome home, int card, int field, int enquiry, int pay) {
        open(home, card);
        type(screen, field, "01000000999");
        // Toasts are cleared first, because the previous enquireFails call left the same message,
        // which would satisfy the wait at once.
        ShadowToast.reset();
        click(screen, enquiry);
        waitFor("the server's message", () -> "No bill for this number".equals(toast()));
        // The provider's Pay button must stay hidden after a failed enquiry.
        assertEquals(View.GONE, screen.findViewById(pay).getVisibility());
    }

    private void payAndPrint(int pay) {
        click(screen, pay);
        choose(R.id.print);
        // Printing on the built-in printer ends on the Result screen.
        next(Result.class);
    }

    /** Waits for the print-or-share dialog and taps one of its buttons. */
    private void choose(int button) {
        waitFor("the receipt choice", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The check on the button id keeps an earlier dialog without that button from
            // matching.
            return d != null && d.isShowing() && d.findViewById(button) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor("the click", () -> true);
    }

    private void paid(String number, String amount, double credit) {
        // The number and the amount must both appear on the receipt; the transaction records the
        // bill amount, while the credit reflects the larger total, as in 120.5 against 5000 −
        // 122.5.
        assertTrue(printedText().contains(number));
        assertTrue(printedText().contains(amount));
        State.Tx tx = State.transactions(1).get(0);
        assertEquals(number, tx.account);
        assertEquals(Double.parseDouble(amount), tx.amount, 0.001);
        assertEquals(credit, State.agent("1").credit, 0.001);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a toolbar's navigation button. */
    private void back(int toolbar) {
        // Cast to ViewGroup to walk the toolbar's children; the first ImageButton child is taken
        // as the navigation button.
        ViewGroup bar = (Toolbar) screen.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                waitFor("the previous screen", () -> true);
                return;
            }
        }
        // Reached when the toolbar holds no ImageButton, failing the test.
        throw new AssertionError("no back button");
    }
}

/*
 * Drives the financial-service screens under Robolectric and checks the backend state each payment
 * leaves behind. A screen is reached in one of two ways: by walking from the main menu through
 * Home and the financial category menu, or by building it directly from an intent with extras. The
 * step helpers chain in order: home() taps services, category() picks the financial row, and
 * open() taps a card. The form helpers then type values and tap the action button, and confirm()
 * waits for the shared cost dialog. Success tests end in paid(), which checks agent 1's single
 * stored transaction and the printed receipt; error tests wait for a toast and check that nothing
 * was stored.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.FinancialTransaction.ActiveOrangeMoney;
import com.drarevel.mongezpay.activities.FinancialTransaction.BTechBill;
import com.drarevel.mongezpay.activities.FinancialTransaction.BusinessMen.BusinessMenInquiry;
import com.drarevel.mongezpay.activities.FinancialTransaction.BusinessMen.BusinessMenPay;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transaction;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.mongezpay.activities.FinancialTransaction.MachineCharge;
import com.drarevel.mongezpay.activities.FinancialTransaction.OneCardInquiry;
import com.drarevel.mongezpay.activities.FinancialTransaction.OneCardPay;
import com.drarevel.mongezpay.activities.FinancialTransaction.PayEgyptBank;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.State;

/** Financial services, from Home's financial card (and Home's OneCard card). */
public class FinancialTest extends AppTest {

    // ---------------------------------------------------------------- steps

    private Home home(MainHome main) {
        // Tapping services starts Home, and next() returns that started screen. The tap must
        // therefore come before next().
        click(main, R.id.services);
        return next(Home.class);
    }

    private Financial_transactions_category category(MainHome main) {
        // The financial row is chosen by its label from the string resources, not by a position in
        // the list.
        clickRow(home(main).findViewById(R.id.recycle_home), string(R.string.Financial_transactions));
        return next(Financial_transactions_category.class);
    }

    /** Opens a card of the financial menu and returns the screen it starts. */
    private <T extends Activity> T open(MainHome main, int card, Class<T> screen) {
        // category() walks again from the given main screen, so every open() call starts from a
        // main menu returned by login().
        click(category(main), card);
        return next(screen);
    }

    /** Waits for the confirm dialog the screens share (dialog_financial_transaction) and returns it. */
    private static View confirm() {
        // The dialog counts as ready only once it is showing and holds the yes_fin button. A
        // dialog without that button is never returned.
        waitFor("the cost dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_fin) != null);
        // The decor view is returned so callers can both read the dialog's texts and click yes_fin
        // inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void waitToast(String text) {
        // Polls until toast() equals the text, so a toast posted from a backend answer after the
        // tap still matches.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** The one recorded payment: its service, account, amount and total deducted from agent 1. */
    private static void paid(String service, String account, double amount, double total) {
        // Agent 1 must own exactly one transaction. Each test therefore starts from an empty store
        // and pays once.
        List<State.Tx> txs = State.transactions(1);
        assertEquals(1, txs.size());
        assertEquals(service, txs.get(0).serviceId);
        assertEquals(account, txs.get(0).account);
        assertEquals(amount, txs.get(0).amount, 0.001);
        assertEquals(total, txs.get(0).total, 0.001);
        // Agent 1 starts with 5000 of credit and is charged the total, not the amount. In the
        // wallet case the total is 203, so 4797 must remain.
        assertEquals(5000 - total, State.agent("1").credit, 0.001);
        // The receipt must carry the transaction id after " : ", which ties the printout to the
        // stored record. The printed text doubles as the failure message.
        assertTrue(printedText(), printedText().contains(" : " + txs.get(0).id));
    }

    private Financial_transaction financial(String serviceId) {
        // Builds the generic transaction screen straight from an intent with its ServiceID extra,
        // skipping the menu walk. The error tests reach services this way.
        Intent i = new Intent(app, Financial_transaction.class).putExtra("ServiceID", serviceId);
        return Robolectric.buildActivity(Financial_transaction.class, i).setup().get();
    }

    private <T extends Activity> T screen(Class<T> type, String... extras) {
        Intent i = new Intent(app, type);
        // Extras come as key, value pairs. For example, screen(MachineCharge.class, "typeMachine",
        // "aman") puts typeMachine=aman into the intent, so callers must pass an even count.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Picks an image for an upload button: the screen's picker result carries a content Uri. */
    private void attach(ActiveOrangeMoney screen, int button) throws Exception {
        // Each button gets its own file name ("id" plus the button id), so the two uploads do not
        // overwrite each other's image.
        File png = new File(app.getCacheDir(), "id" + button + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x4 ARGB bitmap compressed to PNG is enough to give the picker result a readable
            // image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority must match the app's FileProvider declaration for getUriForFile to map the
        // cache file to a content Uri.
        Uri uri = FileProvider.getUriForFile(app, "com.drarevel.mongezpay.provider", png);
        click(screen, button);
        // The tap must have started an activity for result. That intent is answered with RESULT_OK
        // and the content Uri, as a gallery would answer it.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Opens B.Tech from the financial menu, enquires bill BT1001 and confirms its cost. */
    private BTechBill bTechBillPaid() {
        // BT1001 is the bill the success tests enquire. The cost dialog has to appear before
        // yes_fin can be tapped.
        BTechBill screen = open(login(), R.id.bTech, BTechBill.class);
        type(screen, R.id.codeBTeck, "BT1001");
        click(screen, R.id.enquiryBTech);
        click(confirm(), R.id.yes_fin);
        return screen;
    }

    /** Types each (view id, text) pair into the screen. */
    private static void fill(Activity screen, Object... idsAndTexts) {
        // Arguments alternate an int view id and its String text. Out-of-order pairs fail on the
        // casts.
        for (int k = 0; k < idsAndTexts.length; k += 2) type(screen, (int) idsAndTexts[k], (String) idsAndTexts[k + 1]);
    }

    private static void machineForm(MachineCharge screen, String number) {
        // The type field is always POS and the value always 500, so only the machine number
        // differs between callers.
        fill(screen, R.id.numMachine, number, R.id.typeMachine, "POS", R.id.valueMachine, "500");
        click(screen, R.id.enquiryFawry);
    }

    private static void bankForm(PayEgyptBank screen) {
        // The phone typed here is what paid() later expects as the account, and 1000 is the
        // amount.
        fill(screen, R.id.name_egy, "Tarek Gamal", R.id.nationalID_egy, "28803031234567",
                R.id.phone_egy, "01533334444", R.id.amount_egy, "1000");
        click(screen, R.id.pay_egy);
    }

    /** The activation form with its fields and as many images as given; then activate. */
    private void orangeForm(ActiveOrangeMoney screen, int images) throws Exception {
        fill(screen, R.id.phone_orange, "01277778888", R.id.name_orange, "Laila Nabil",
                R.id.nationalID_orange, "29505051234567");
        // images chooses how many uploads happen: 0, 1 or 2. Passing 1 fills the form but leaves
        // the two-image rule unmet.
        if (images > 0) attach(screen, R.id.upload1);
        if (images > 1) attach(screen, R.id.upload2);
        // Started intents from the picker exchanges are cleared, so anything started next comes
        // from the activate tap.
        clearStarted();
        click(screen, R.id.active_orange);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void walletPaysTheTypedAmountWithItsCost() {
        useBuiltInPrinter();
        Financial_transaction screen = open(login(), R.id.vodafone_cash, Financial_transaction.class);
        fill(screen, R.id.mobile_fin, "01055556666", R.id.amount_fin, "200");
        click(screen, R.id.pay_fin);
        click(confirm(), R.id.yes_fin);
        next(Result.class);
        // The typed 200 becomes a total of 203 once the service cost is added.
        paid("74", "01055556666", 200, 203);
        assertTrue(printedText().contains("01055556666"));
    }

    @Test
    public void financialBillIsEnquiredAndPaidAsAnInvoice() {
        useBuiltInPrinter();
        Financial_transaction screen = open(login(), R.id.chargeMomkn, Financial_transaction.class);
        fill(screen, R.id.mobile_fin, "01011112222", R.id.amount_fin, "150");
        click(screen, R.id.pay_fin);
        View dialog = confirm();
        // The confirm dialog shows the customer name the backend returned for the bill before
        // anything is paid.
        assertTrue(texts(dialog).contains("Samir Adel"));
        click(dialog, R.id.yes_fin);
        next(Result.class);
        paid("340", "01011112222", 150, 152);
        // After payment, the bill for this service and number is gone from State.
        assertNull(State.bill("340", "01011112222"));
    }

    @Test
    public void housingBankSendsItsParametersAndPays() {
        useBuiltInPrinter();
        Financial_transaction screen = open(login(), R.id.housingDevelopmentBank, Financial_transaction.class);
        // The account field carries the code HD3001. The amount 640 checked below is never typed,
        // so it comes from the backend.
        fill(screen, R.id.mobile_fin, "HD3001", R.id.nationalID, "29001011234567", R.id.installmentsNumber, "3");
        click(screen, R.id.pay_fin);
        click(confirm(), R.id.yes_fin);
        next(Result.class);
        paid("638", "HD3001", 640, 644);
        // The typed national ID must reach the backend inside the params extra of the stored
        // transaction.
        assertTrue(State.transactions(1).get(0).extra.get("params").toString().contains("29001011234567"));
    }

    @Test
    public void orangeMoneyWalletIsActivatedWithTwoImages() throws Exception {
        useBuiltInPrinter();
        orangeForm(open(login(), R.id.active_orangeMoney, ActiveOrangeMoney.class), 2);
        next(Result.class);
        // Activation records 10 as both amount and total, so no cost is added and credit falls to
        // 4990.
        paid("77", "01277778888", 10, 10);
        assertEquals("Laila Nabil", State.transactions(1).get(0).extra.get("CustomerName"));
        assertTrue(printedText().contains("29505051234567"));
    }

    @Test
    public void bTechBillIsEnquiredAndPaid() {
        useBuiltInPrinter();
        BTechBill screen = bTechBillPaid();
        next(Result.class);
        // Once Result has started, the B.Tech screen's waiting spinner must no longer be shown.
        assertFalse(waitSpinnerShown(screen));
        paid("236", "BT1001", 850, 853);
        assertTrue(printedText().contains("BT1001"));
    }

    @Test
    public void bTechBillOnTheBluetoothPrinterLeavesTheBuiltInOneIdle() {
        useBluetoothPrinter();
        BTechBill screen = bTechBillPaid();
        // With the Bluetooth printer chosen, a printer list is awaited instead of printing. After
        // one is picked, the built-in printer's text must stay empty.
        waitForPrinterList();
        assertFalse(waitSpinnerShown(screen));
        pickBluetoothPrinter();
        assertEquals("", printedText());
    }

    @Test
    public void businessMenBillIsEnquiredThenPaid() {
        useBuiltInPrinter();
        BusinessMenInquiry inquiry = open(login(), R.id.businessMenAlex, BusinessMenInquiry.class);
        type(inquiry, R.id.clientCode, "AL2001");
        click(inquiry, R.id.show_res);
        BusinessMenPay pay = next(BusinessMenPay.class);
        // The pay screen must show the total 322.0 for the 320 bill before the pay tap.
        assertTrue(texts(pay.findViewById(android.R.id.content)).contains("322.0"));
        click(pay, R.id.pay);
        next(Result.class);
        // After the tap the pay button is no longer clickable.
        assertFalse(pay.findViewById(R.id.pay).isClickable());
        paid("555", "AL2001", 320, 322);
        assertTrue(printedText().contains("AL2001"));
    }

    @Test
    public void machineIsChargedWithItsCost() {
        useBuiltInPrinter();
        machineForm(open(login(), R.id.fawry, MachineCharge.class), "FW-445");
        click(confirm(), R.id.yes_fin);
        next(Result.class);
        // A charge of 500 adds 2.5 of cost, so 502.5 is deducted.
        paid("164", "FW-445", 500, 502.5);
        assertTrue(printedText().contains("FW-445"));
    }

    @Test
    public void oneCardIsChargedAndPrintedOverBluetooth() {
        useBluetoothPrinter();
        // OneCard is reached from its own row on Home, not from the financial category menu.
        clickRow(home(login()).findViewById(R.id.recycle_home), string(R.string.OneCard));
        OneCardInquiry inquiry = next(OneCardInquiry.class);
        fill(inquiry, R.id.numAcc_oneCardInquiry, "OC7001", R.id.phone_oneCardInquiry, "01099990000",
                R.id.amount_oneCardInquiry, "100");
        click(inquiry, R.id.show_res);
        click(next(OneCardPay.class), R.id.pay_oneCard);
        waitForPrinterList();
        pickBluetoothPrinter();
        State.Tx tx = State.transactions(1).get(0);
        assertEquals("27", tx.serviceId);
        assertEquals("OC7001", tx.account);
        // A total of 102 for the 100 charge leaves 5000 - 102 = 4898.
        assertEquals(102, tx.total, 0.001);
        assertEquals(4898, State.agent("1").credit, 0.001);
    }

    @Test
    public void bankInstallmentIsPaid() {
        useBuiltInPrinter();
        bankForm(open(login(), R.id.payBankEgypt, PayEgyptBank.class));
        next(Result.class);
        // The 1000 installment adds a cost of 5, so 1005 is deducted.
        paid("79", "01533334444", 1000, 1005);
        assertTrue(printedText().contains("01533334444"));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void emptyFieldsAreRefusedWithAMessage() throws Exception {
        login();
        String fill = string(R.string.fill_all_f);
        // Only the mobile number is typed, so the missing amount alone must bring the fill-all
        // message.
        Financial_transaction wallet = financial("74");
        type(wallet, R.id.mobile_fin, "01055556666");
        click(wallet, R.id.pay_fin);
        assertEquals(fill, toast());
        click(screen(BTechBill.class), R.id.enquiryBTech);
        assertEquals(fill, toast());
        // The machine screen gets its typeMachine extra from the intent, and the tap is made with
        // the fields still empty.
        click(screen(MachineCharge.class, "typeMachine", "aman"), R.id.enquiryFawry);
        assertEquals(fill, toast());
        click(screen(PayEgyptBank.class), R.id.pay_egy);
        assertEquals(fill, toast());
        click(screen(BusinessMenInquiry.class, "ServiceID", "555"), R.id.show_res);
        assertEquals(fill, toast());
        click(screen(OneCardInquiry.class), R.id.show_res);
        assertEquals(fill, toast());
        ActiveOrangeMoney orange = screen(ActiveOrangeMoney.class);
        click(orange, R.id.active_orange);
        assertEquals(fill, toast());
        // With one image, every field passes, but the two-image rule refuses with its own message.
        orangeForm(orange, 1);
        assertEquals(string(R.string.add_twoImage), toast());
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void serverErrorsAreShown() {
        login();
        BTechBill btech = screen(BTechBill.class);
        type(btech, R.id.codeBTeck, "BT0000");
        click(btech, R.id.enquiryBTech);
        // BT0000 has no bill, so the backend's message is expected as a toast.
        waitToast("No bill for this number");
        // The toast record is reset because the next case expects the same message, which the old
        // toast would otherwise satisfy.
        ShadowToast.reset();
        BusinessMenInquiry men = screen(BusinessMenInquiry.class, "ServiceID", "555");
        type(men, R.id.clientCode, "AL0000");
        click(men, R.id.show_res);
        waitToast("No bill for this number");
        ShadowToast.reset();
        // An unknown number for service 340 is refused at the enquiry, before any cost dialog.
        Financial_transaction bill = financial("340");
        fill(bill, R.id.mobile_fin, "01000000000", R.id.amount_fin, "1");
        click(bill, R.id.pay_fin);
        waitToast("No bill for this number");
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void tooLittleCreditPaysNothing() {
        // agent2 holds 150 of credit, less than each payment tried here. Every attempt must
        // therefore fail and leave 150 in place.
        login("agent2", "5678");
        Financial_transaction wallet = financial("74");
        fill(wallet, R.id.mobile_fin, "01055556666", R.id.amount_fin, "200");
        click(wallet, R.id.pay_fin);
        click(confirm(), R.id.yes_fin);
        // The wallet refusal comes after confirming, as a toast built from the resource string.
        waitToast(string(R.string.notenough_credit));
        BTechBill btech = screen(BTechBill.class);
        type(btech, R.id.codeBTeck, "BT1001");
        click(btech, R.id.enquiryBTech);
        View dialog = confirm();
        // For B.Tech, the refusal happens inside the cost dialog itself: yes_fin is hidden and the
        // dialog shows the credit message.
        assertFalse(dialog.findViewById(R.id.yes_fin).isShown());
        assertTrue(texts(dialog).contains(string(R.string.notenough_credit)));
        machineForm(screen(MachineCharge.class, "typeMachine", "aman"), "AM-1");
        click(confirm(), R.id.yes_fin);
        // The machine and bank cases wait for the literal "Not enough credit" text.
        waitToast("Not enough credit");
        ShadowToast.reset();
        bankForm(screen(PayEgyptBank.class));
        waitToast("Not enough credit");
        assertTrue(State.transactions(0).isEmpty());
        assertEquals(150.0, State.agent("2").credit, 0.001);
    }

    @Test
    public void unknownTokenSendsTheAgentBackToLogin() throws Exception {
        // no main menu: its own start requests could answer late and start Login first
        State.agent("1").token = "new";
        // The stored token "old" differs from agent 1's server token "new", so every request below
        // comes back as an unknown token.
        oldSession();
        Financial_transaction bill = financial("340");
        fill(bill, R.id.mobile_fin, "01011112222", R.id.amount_fin, "150");
        click(bill, R.id.pay_fin);
        // Each screen in turn must send the agent to Login. backToLogin() stores the old session
        // again before the next screen is built.
        backToLogin();
        BTechBill btech = screen(BTechBill.class);
        type(btech, R.id.codeBTeck, "BT1001");
        click(btech, R.id.enquiryBTech);
        backToLogin();
        OneCardInquiry card = screen(OneCardInquiry.class);
        fill(card, R.id.numAcc_oneCardInquiry, "OC7001", R.id.phone_oneCardInquiry, "01099990000",
                R.id.amount_oneCardInquiry, "100");
        click(card, R.id.show_res);
        backToLogin();
        BusinessMenInquiry men = screen(BusinessMenInquiry.class, "ServiceID", "555");
        type(men, R.id.clientCode, "AL2001");
        click(men, R.id.show_res);
        backToLogin();
        machineForm(screen(MachineCharge.class, "typeMachine", "fawry"), "FW-445");
        backToLogin();
        bankForm(screen(PayEgyptBank.class));
        backToLogin();
        orangeForm(screen(ActiveOrangeMoney.class), 2);
        backToLogin();
        // None of the redirected attempts may leave a transaction behind.
        assertTrue(State.transactions(0).isEmpty());
    }

    // The screen dropped the stored session and started Login; the next screen gets an old token again.
    private void backToLogin() {
        // The tap must have started Login. Afterwards the stored usertoken must read "x", showing
        // the screen replaced the session token.
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));
        // Writing the old token back makes the next screen's request fail the same way.
        oldSession();
    }

    private void oldSession() {
        // SharedPreferences.apply() updates the in-memory values at once, so a screen built right
        // after this call reads the token and user id.
        app.getSharedPreferences("userinfo", 0).edit().putString("usertoken", "old").putString("userid", "1").apply();
    }
}

/*
 * Drives the air-charge screens through their real UI. Each test logs in through the AppTest
 * helpers, walks from the services menu to one screen, and types and clicks as an agent would. It
 * then checks the backend's State for the recorded transactions and the agent's remaining credit,
 * which assertPaid takes to start at 5000. Paying tests pick a printer first and end on the Result
 * screen; refusal tests check the toast text and that no transaction was stored. Every wait goes
 * through waitFor, because replies, dialogs and toasts appear some time after the click that
 * caused them.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.AirCharge.*;
import com.drarevel.mongezpay.activities.FinancialTransaction.Financial_transactions_category;

import com.liulishuo.filedownloader.services.FileDownloadService;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.AirChargeRoutes;
import backend.Backend;
import backend.State;

/** Mobile recharge: every screen reached from the services menu's air-charge card. */
public class AirChargeTest extends AppTest {

    /**
     * Types a value of 50 on the charge_vod screen. The confirm dialog must already show 52.0 as
     * the total, and after yes and print the single transaction for service "7" must carry that
     * same 52.0 and leave 5000 - 52.0 credit.
     */
    @Test
    public void directRechargeIsPaidAndPrinted() {
        useBuiltInPrinter();
        air_charge screen = open(R.id.charge_vod, air_charge.class);
        type(screen, R.id.airch_phnum, "01012345678");
        type(screen, R.id.airch_val, "50");
        click(screen, R.id.show_details_airCharging);
        assertEquals("52.0", text(dialogWith(R.id.yes), R.id.passport_totalCost));
        confirm();
        click(dialogWith(R.id.print), R.id.print);
        next(Result.class);
        assertPaid("7", "01012345678", 52.0);
    }

    /**
     * The fake contacts provider answers the Contacts.CONTENT_URI query with one contact id and
     * every other query with one phone row, so add_contact lists a single entry whose number,
     * 01298765432, is the one charged. Picking it must return to air_charge still on the
     * charge_orange type; 20 then becomes a 20.8 total for service "37", printed through the
     * Bluetooth path.
     */
    @Test
    public void contactPickedFromTheListIsChargedOnTheSameNetwork() {
        useBluetoothPrinter();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MatrixCursor contact = new MatrixCursor(new String[]{"_id"});
        contact.addRow(new Object[]{5});
        MatrixCursor data = new MatrixCursor(new String[]{"display_name", "mimetype", "data1", "data2", "data15"});
        data.addRow(new Object[]{"Sara", "vnd.android.cursor.item/phone_v2", "01298765432", 2, null});
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                return u.equals(ContactsContract.Contacts.CONTENT_URI) ? contact : data;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        click(open(R.id.charge_orange, air_charge.class), R.id.contact);
        ListView contacts = next(add_contact.class).findViewById(R.id.contact_listview);
        // The contacts load after the screen opens, so the adapter is waited for before its row is
        // used.
        waitFor("the contacts", () -> contacts.getAdapter() != null);
        // The row view is built through the adapter and clicked directly, the same tap a user
        // makes on the first contact.
        contacts.getAdapter().getView(0, null, contacts).performClick();
        air_charge screen = next(air_charge.class);
        assertEquals(string(R.string.charge_orange), text(screen, R.id.type_charge));
        type(screen, R.id.airch_val, "20");
        click(screen, R.id.show_details_airCharging);
        confirm();
        click(dialogWith(R.id.print), R.id.print);
        pickBluetoothPrinter();
        assertPaid("37", "01298765432", 20.8);
    }

    /**
     * Total recharge from the card_charge_orange card: the 100 typed must be recorded as a 101.0
     * total for service "40", with the receipt printed on the built-in printer.
     */
    @Test
    public void totalRechargeOfAnOperatorCard() {
        useBuiltInPrinter();
        click(open(R.id.card_charge_total, ChargeTotalCategory.class), R.id.card_charge_orange);
        AirChargeTotal screen = next(AirChargeTotal.class);
        type(screen, R.id.airch_total, "01212345678");
        type(screen, R.id.val_total, "100");
        click(screen, R.id.details_totalCharge);
        confirm();
        printAndFinish();
        assertPaid("40", "01212345678", 101.0);
    }

    /**
     * The four package tests share bundle(); each passes the card to open, its screen class, the
     * number, the service id the transaction must carry and the total charged for the second card
     * type.
     */
    @Test
    public void vodafoneBundle() {
        bundle(R.id.chargeMardVod, ChargeVodafoneMard.class, "01011112222", "291", 51.5);
    }

    @Test
    public void etisalatBundle() {
        bundle(R.id.chargeMardEtisalat, ChargeEtisalatMard.class, "01111112222", "292", 61.5);
    }

    @Test
    public void orangeBundle() {
        bundle(R.id.chargeOrangeAhsanNas, ChargeOrangeAhsnNas.class, "01211113333", "376", 41.5);
    }

    @Test
    public void flexRenewal() {
        bundle(R.id.renewVodafone, RenewFlex.class, "01022223333", "550", 72.0);
    }

    /**
     * There is no confirm() here: the enquiry reveals pay_bill_orange with the 62.0 total, and
     * tapping Pay leads straight to the print dialog. The transaction must be service "791" for
     * that total.
     */
    @Test
    public void orangeBundleRenewalByPhone() {
        useBuiltInPrinter();
        MobileBillsOrange screen = open(R.id.renewOrangeBundles, MobileBillsOrange.class);
        type(screen, R.id.phone_num_orange_bill, "01211112222");
        click(screen, R.id.enquiry_orange);
        waitFor("the bill", () -> screen.findViewById(R.id.pay_bill_orange).isShown());
        assertEquals("62.0", text(screen, R.id.totalCost_re_orange));
        click(screen, R.id.pay_bill_orange);
        click(dialogWith(R.id.print), R.id.print);
        next(Result.class);
        assertPaid("791", "01211112222", 62.0);
    }

    /**
     * The enquired invoice of 353.5 is replaced by a new value of 200 through the edit dialog. The
     * screen then shows 202.0, and both the receipt text (which must contain "200") and the
     * recorded total of 202.0 follow the changed amount, not the first one.
     */
    @Test
    public void orangeCompanyInvoiceWithAChangedAmount() {
        useBuiltInPrinter();
        OrangeCompanies screen = orangeCompanies();
        type(screen, R.id.phone_num_orange_bill, "01222223333");
        click(screen, R.id.enquiry_orange);
        waitFor("the invoice", () -> screen.findViewById(R.id.updateBill).isShown());
        assertEquals("353.5", text(screen, R.id.totalCost_re_orange));
        click(screen, R.id.updateBill);
        Dialog edit = dialogWith(R.id.btnNewValue_orange);
        // type() is given the dialog's content view, so it finds the field inside the dialog
        // rather than on the screen behind it.
        type(edit.findViewById(android.R.id.content), R.id.editNewValue_orange, "200");
        click(edit, R.id.btnNewValue_orange);
        // The new total shows up some time after the edit, so it is waited for rather than read at
        // once.
        waitFor("the new total", () -> text(screen, R.id.totalCost_re_orange).equals("202.0"));
        click(screen, R.id.pay_bill_orange);
        click(dialogWith(R.id.print), R.id.print);
        next(Result.class);
        assertTrue(printedText().contains("200"));
        assertPaid("483", "01222223333", 202.0);
    }

    /**
     * Downloads the template, then uploads a sheet of three rows. The third row's number, "0101",
     * is not charged, so the dialog lists only the first two numbers and exactly two transactions
     * are stored.
     */
    @Test
    public void bulkRechargeFromASheet() throws Exception {
        AirChargeUsingExelSheet screen = open(R.id.airChargeExcelSheet, AirChargeUsingExelSheet.class);
        // The downloader's service, bound as the library binds it (Robolectric starts no services).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent()));
        click(screen, R.id.downloadFile);
        // It posts its callbacks with a short delay: let the clock run.
        waitFor("the template", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return toast() != null && toast().contains("AirEcharge.xlsx");
        });
        // The template must have landed in Downloads with content, not just been announced by the
        // toast.
        assertTrue(new File(downloads(), "AirEcharge.xlsx").length() > 0);
        upload(screen, new String[]{"01012345678", "30", "Vodafone"}, new String[]{"01512345678", "15", "WE"},
                new String[]{"0101", "10", "Orange"});
        RecyclerView charged = dialogWith(R.id.recycleNumbers).findViewById(R.id.recycleNumbers);
        // The RecyclerView only creates its rows during layout, so it is measured and laid out by
        // hand before texts() reads them.
        charged.measure(0, 0);
        charged.layout(0, 0, 1080, 2000);
        assertEquals("01012345678\n01512345678\n", texts(charged));
        assertEquals(2, State.transactions(1).size());
        // Each charge costs 1.04 times its value (30 → 31.2, 15 → 15.6), so the credit ends at
        // 5000 - 46.8 = 4953.2.
        assertEquals(5000 - 31.2 - 15.6, State.agent("1").credit, 0.001);
    }

    /**
     * Input checks that act before any request: empty fields give fill_all_f, a seven-digit number
     * gives num_11 on both the direct screen and the bill screen, and the total and package
     * screens refuse an empty form. Nothing may reach the transaction list.
     */
    @Test
    public void emptyOrShortFieldsAreRefusedOnTheScreen() {
        category_airCharge menu = menu();
        air_charge direct = open(menu, R.id.charge_we, air_charge.class);
        click(direct, R.id.show_details_airCharging);
        assertEquals(string(R.string.fill_all_f), toast());
        type(direct, R.id.airch_phnum, "0151234");
        type(direct, R.id.airch_val, "50");
        click(direct, R.id.show_details_airCharging);
        assertEquals(string(R.string.num_11), toast());
        click(open(menu, R.id.card_charge_total, ChargeTotalCategory.class), R.id.card_charge_etislat);
        click(next(AirChargeTotal.class), R.id.details_totalCharge);
        assertEquals(string(R.string.fill_all_f), toast());
        RenewFlex flex = open(menu, R.id.renewEtislat, RenewFlex.class);
        // The package screen is first waited on until its list has loaded, so the empty-field
        // check runs on a ready form and not on one still loading.
        waitFor("the packages", () -> flex.findViewById(R.id.layoutCharge).isShown());
        click(flex, R.id.enquiryCharge);
        assertEquals(string(R.string.fill_all_f), toast());
        MobileBillsOrange bills = open(menu, R.id.renewOrangeBundles, MobileBillsOrange.class);
        type(bills, R.id.phone_num_orange_bill, "0121111");
        click(bills, R.id.enquiry_orange);
        assertEquals(string(R.string.num_11), toast());
        assertTrue(State.transactions(1).isEmpty());
    }

    /**
     * Refusals that come back from the server: a 0 amount, a short number and a number with no
     * invoice each show the server's message as a toast, and a refused payment keeps Pay enabled.
     * No transaction may be stored.
     */
    @Test
    public void theServersRefusalIsShown() {
        category_airCharge menu = menu();
        click(open(menu, R.id.card_charge_total, ChargeTotalCategory.class), R.id.card_charge_vod);
        AirChargeTotal total = next(AirChargeTotal.class);
        type(total, R.id.airch_total, "01012345678");
        type(total, R.id.val_total, "0");
        click(total, R.id.details_totalCharge);
        waitFor("the amount refused", () -> "Wrong amount".equals(toast()));
        ChargeVodafoneMard bundles = open(menu, R.id.chargeMardVod, ChargeVodafoneMard.class);
        waitFor("the bundles", () -> bundles.findViewById(R.id.layoutCharge).isShown());
        type(bundles, R.id.airch_phnum, "0101");
        click(bundles, R.id.enquiryCharge);
        confirm();
        waitFor("the number refused", () -> "Wrong phone number".equals(toast()));
        MobileBillsOrange bills = open(menu, R.id.renewOrangeBundles, MobileBillsOrange.class);
        type(bills, R.id.phone_num_orange_bill, "01200000000");
        click(bills, R.id.enquiry_orange);
        waitFor("no invoice", () -> "No invoice for this number".equals(toast()));
        refusedPaymentLeavesPayOn(bills, "01211112222");
        assertTrue(State.transactions(1).isEmpty());
        // a failed lookup of a value's card types lifts its wait spinner
        ShadowToast.reset();
        // The backend is stopped and old toasts cleared first, so choosing the spinner's second
        // value makes the card-type lookup fail and toast() can only show the resulting try_again.
        // The wait spinner must be gone afterwards.
        Backend.stop();
        ((Spinner) bundles.findViewById(R.id.spinnerValues)).setSelection(1);
        waitFor("the failure", () -> string(R.string.try_again).equals(toast()));
        assertFalse(waitSpinnerShown(bundles));
    }

    @Test
    public void orangeCompanyInvoiceRefusedCanBePaidAgain() {
        refusedPaymentLeavesPayOn(orangeCompanies(), "01222223333");
        assertTrue(State.transactions(1).isEmpty());
    }

    /**
     * With 40 credit, a direct charge of 50 (52 total) gets a confirm dialog whose yes is hidden
     * and whose no reads notenough_credit. The 62.0 bill hides Pay, and the sheet upload is
     * refused with a toast, so no transaction is stored.
     */
    @Test
    public void tooLittleCreditOffersNoPayment() throws Exception {
        category_airCharge menu = menu();
        State.agent("1").credit = 40;
        air_charge direct = open(menu, R.id.charge_etislat, air_charge.class);
        type(direct, R.id.airch_phnum, "01112345678");
        type(direct, R.id.airch_val, "50");
        click(direct, R.id.show_details_airCharging);
        Dialog confirm = dialogWith(R.id.no);
        assertEquals(View.GONE, confirm.findViewById(R.id.yes).getVisibility());
        assertEquals(string(R.string.notenough_credit), text(confirm, R.id.no));
        MobileBillsOrange bills = open(menu, R.id.renewOrangeBundles, MobileBillsOrange.class);
        type(bills, R.id.phone_num_orange_bill, "01211112222");
        click(bills, R.id.enquiry_orange);
        waitFor("the bill", () -> text(bills, R.id.totalCost_re_orange).equals("62.0"));
        assertEquals(View.GONE, bills.findViewById(R.id.pay_bill_orange).getVisibility());
        upload(open(menu, R.id.airChargeExcelSheet, AirChargeUsingExelSheet.class), new String[]{"01012345678", "50", "Vodafone"});
        waitFor("the sheet's refusal", () -> "No enough credit".equals(toast()));
        assertTrue(State.transactions(1).isEmpty());
    }

    /**
     * The agent's token on the backend is replaced, so the token the app holds no longer matches.
     * Each of the three screens must then send the agent to Login, and the first one must already
     * have overwritten the stored usertoken with "x".
     */
    @Test
    public void anUnknownTokenSendsTheAgentToLogin() {
        category_airCharge menu = menu();
        State.agent("1").token = "issued-elsewhere";
        air_charge direct = open(menu, R.id.charge_vod, air_charge.class);
        type(direct, R.id.airch_phnum, "01012345678");
        type(direct, R.id.airch_val, "50");
        click(direct, R.id.show_details_airCharging);
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));
        open(menu, R.id.renewOrangeBundles, MobileBillsOrange.class);
        nextIntent(Login.class);
        ChargeEtisalatMard bundles = open(menu, R.id.chargeMardEtisalat, ChargeEtisalatMard.class);
        waitFor("the bundles", () -> bundles.findViewById(R.id.layoutCharge).isShown());
        type(bundles, R.id.airch_phnum, "01112345678");
        click(bundles, R.id.enquiryCharge);
        nextIntent(Login.class);
        assertTrue(State.transactions(1).isEmpty());
    }

    // Login → services → the air-charge card's menu of screens.
    private category_airCharge menu() {
        click(login(), R.id.services);
        clickRow(next(Home.class).findViewById(R.id.recycle_home), string(R.string.Air_charging));
        return next(category_airCharge.class);
    }

    /**
     * This form logs in again and walks the whole menu on every call; tests that open several
     * screens keep one menu and use the three-argument form instead.
     */
    private <T extends Activity> T open(int card, Class<T> screen) {
        return open(menu(), card, screen);
    }

    private <T extends Activity> T open(Activity menu, int card, Class<T> screen) {
        click(menu, card);
        return next(screen);
    }

    /**
     * Orange company invoices sit under the financial-transactions card, not the air-charge menu.
     */
    private OrangeCompanies orangeCompanies() {
        click(login(), R.id.services);
        clickRow(next(Home.class).findViewById(R.id.recycle_home), string(R.string.Financial_transactions));
        click(next(Financial_transactions_category.class), R.id.orangeCompanies);
        OrangeCompanies screen = next(OrangeCompanies.class);
        // Waits until creditUser has text, so the screen's credit request has answered before the
        // test starts typing.
        waitFor("the credit", () -> !text(screen, R.id.creditUser).isEmpty());
        return screen;
    }

    // Enquires the number's bill, then pays it with no credit left: the refusal leaves Pay on for
    // another try.
    private static void refusedPaymentLeavesPayOn(Activity screen, String phone) {
        type(screen, R.id.phone_num_orange_bill, phone);
        click(screen, R.id.enquiry_orange);
        waitFor("the bill", () -> screen.findViewById(R.id.pay_bill_orange).isShown());
        // Credit is dropped only after the enquiry, so the bill shows with Pay visible and the
        // refusal comes from the payment request itself.
        State.agent("1").credit = 0;
        click(screen, R.id.pay_bill_orange);
        waitFor("the refusal", () -> "No enough credit".equals(toast()));
        assertTrue(screen.findViewById(R.id.pay_bill_orange).isEnabled());
    }

    // A card or package screen: the second entry of its list, enquire, pay, print.
    private void bundle(int card, Class<? extends Activity> type, String phone, String service, double total) {
        // The list is waited on until it is shown and no dialog is left open. Index 1 is then the
        // second card type in the spinner, and its total is the one each caller passes.
        useBuiltInPrinter();
        Activity screen = open(card, type);
        // Vodafone's first choice of value loads its card types once more behind a wait dialog.
        waitFor("the list", () -> screen.findViewById(R.id.layoutCharge).isShown()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        ((Spinner) screen.findViewById(R.id.spinnerCardType)).setSelection(1);
        type(screen, R.id.airch_phnum, phone);
        click(screen, R.id.enquiryCharge);
        confirm();
        printAndFinish();
        assertPaid(service, phone, total);
    }

    // Puts a filled sheet in Downloads, picks it in the file picker and uploads it.
    private void upload(AirChargeUsingExelSheet screen, String[]... rows) throws Exception {
        // Row 0 is the header the sheet expects; the given rows follow it, copied in order.
        String[][] sheet = new String[rows.length + 1][];
        sheet[0] = new String[]{"Mobile", "Amount", "Company"};
        System.arraycopy(rows, 0, sheet, 1, rows.length);
        downloads().mkdirs();
        Files.write(new File(downloads(), "recharge.xlsx").toPath(), AirChargeRoutes.sheet(sheet));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Registers the parent of Downloads as external storage, so the app's file picker can list
        // Downloads and find recharge.xlsx.
        ShadowEnvironment.addExternalDir(downloads().getParent());
        click(screen, R.id.uploadFile);
        // The picker is a dialog whose content's first child is the ListView of file names; the
        // loop clicks every entry named recharge.xlsx.
        ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals("recharge.xlsx")) shadowOf(files).performItemClick(i);
        }
        assertEquals("recharge.xlsx", text(screen, R.id.textFile));
        click(screen, R.id.execute);
    }

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private static void confirm() {
        click(dialogWith(R.id.yes), R.id.yes);
    }

    // "Print the receipt?" yes, on the built-in printer, then the closing screen.
    private void printAndFinish() {
        // Waits specifically for an AlertDialog, because the plain Dialog used for the wait
        // spinner may still be the latest dialog while the payment runs.
        waitFor("the print question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(Result.class);
    }

    private static Dialog dialogWith(int id) {
        // A one-element array is used because the lambda cannot assign a local variable; it
        // carries out the dialog that satisfied the wait. Only the latest dialog is checked, so
        // the wanted dialog must be the newest one showing and must contain the view.
        Dialog[] found = new Dialog[1];
        waitFor("a dialog", () -> (found[0] = ShadowDialog.getLatestDialog()) != null && found[0].isShowing()
                && found[0].findViewById(id) != null);
        return found[0];
    }

    private static void click(Dialog dialog, int id) {
        // Searches the dialog's decor view, which holds its whole layout.
        click(dialog.getWindow().getDecorView(), id);
    }

    private static String text(Object screenOrDialog, int id) {
        // Works on either a screen or a dialog; the view found must be a TextView or the cast
        // fails.
        View view = screenOrDialog instanceof Activity ? ((Activity) screenOrDialog).findViewById(id)
                : ((Dialog) screenOrDialog).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    // One transaction recorded and deducted, and (built-in printer) its receipt printed.
    private static void assertPaid(String service, String account, double total) {
        // Exactly one transaction for agent 1 is allowed, so each paying test must start with
        // none.
        List<State.Tx> txs = State.transactions(1);
        assertEquals(1, txs.size());
        assertEquals(service, txs.get(0).serviceId);
        assertEquals(account, txs.get(0).account);
        assertEquals(total, txs.get(0).total, 0.001);
        assertEquals(5000 - total, State.agent("1").credit, 0.001);
        // The receipt text is checked only when PosprinterService sent nothing. The total must
        // appear as Java writes a double, so 52 must be printed as "52.0".
        if (PosprinterService.sent.isEmpty()) {
            assertTrue(printedText(), printedText().contains(account) && printedText().contains(String.valueOf(total)));
        }
    }
}

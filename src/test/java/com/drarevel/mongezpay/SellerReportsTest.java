/*
 * Covers the reseller menu (new centers, agents' credit, credit transfers, deposit receipts), the
 * reports (daily totals, and the transaction list with reprint and share) and support tickets,
 * each reached by clicking through from a logged-in MainHome. The step helpers chain the clicks:
 * seller goes from the menu to the category to the screen, reports and ticket open their cards,
 * and paidAndTransferred builds the shared fixture of a Vodafone bill paid for 120.5 and a 100
 * transfer to agent 2. Results are read from the backend's State and SellerReportsRoutes, from
 * toasts, and from report rows compared as newline-separated label and value texts. Tests that
 * change credit or tokens on the backend part way through check that the app follows the server's
 * answer.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Mobile_bills;
import com.drarevel.mongezpay.activities.ReportMain;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.SettingMain;
import com.drarevel.mongezpay.activities.Deposits.UploadReceipt;
import com.drarevel.mongezpay.activities.SellerService.CreateNewCenter;
import com.drarevel.mongezpay.activities.SellerService.CreditAgents;
import com.drarevel.mongezpay.activities.SellerService.CreditTransfer;
import com.drarevel.mongezpay.activities.SellerService.SellerServiceCategory;
import com.drarevel.mongezpay.activities.new_reports;
import com.drarevel.mongezpay.printer_type2.Printer;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Data;
import backend.SellerReportsRoutes;
import backend.State;

/** Seller services, the reports (with reprints) and the support ticket, reached from the main menu. */
public class SellerReportsTest extends AppTest {

    @Test
    public void newCenterFromLoginThenFromTheSellerMenu() {
        // Account creation is reachable from Login without logging in; a center made there gets
        // parent 0 and an 8-character password, both read back from the backend.
        click(Robolectric.buildActivity(Login.class).setup().get(), R.id.createAccount);
        CreateNewCenter outside = next(CreateNewCenter.class);
        fillCenter(outside, "shop9", "01000000009", "29909091234567");
        nextIntent(Login.class);
        Data.Agent shop = newest();
        assertEquals(0, shop.parent);
        assertEquals(8, shop.password.length());

        // The new center logs in with that password, and a center it creates from the seller menu
        // gets its id as parent.
        CreateNewCenter inside = seller(login("shop9", shop.password), R.id.newCenter, CreateNewCenter.class);
        fillCenter(inside, "shop10", "01000000010", "29910101234567");
        nextIntent(Home.class);
        assertEquals(string(R.string.doneReqSuccess), toast());
        assertEquals("shop10", newest().name);
        assertEquals(shop.id, newest().parent);
    }

    @Test
    public void agentsCreditListsTheResellers() {
        State.agent("2").credit = 275;
        CreditAgents screen = seller(login(), R.id.agentCredit, CreditAgents.class);
        RecyclerView list = screen.findViewById(R.id.recycle_credit_agent);
        // A row's text is three label and value pairs in order, so agent2's row shows its number 2
        // and the credit of 275 set above.
        assertTrue(rows(list).contains(string(R.string.label_center) + "\nagent2\n"
                + string(R.string.label_center_number) + "\n2\n"
                + string(R.string.label_agent_credit) + "\n275\n"));
    }

    @Test
    public void creditTransferMovesCredit() {
        // Center "2" and 100; checkTransfer returns once the status line is visible.
        CreditTransfer screen = checkTransfer(login(), "2", "100");
        assertEquals(string(R.string.enough_credit), text(screen, R.id.status_transfer));
        click(screen, R.id.pay_transfer);
        nextIntent(Home.class);
        assertEquals("Done Transformation", toast());
        // Agent 1 goes from 5000 to 4900 and agent 2 from 150 to 250, so the transfer moves
        // exactly 100 with no fee.
        assertEquals(4900.0, State.agent("1").credit, 0);
        assertEquals(250.0, State.agent("2").credit, 0);
        assertEquals("2", State.transactions(1).get(0).account);
    }

    @Test
    public void depositReceiptIsUploaded() throws Exception {
        UploadReceipt screen = seller(login(), R.id.upload_receipts, UploadReceipt.class);
        // The picked photo is shown first in the preview image.
        pickImage(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image1_user).getVisibility());
        click(screen, R.id.send_receipt);
        nextIntent(SellerServiceCategory.class);
        assertEquals(string(R.string.doneReqSuccess), toast());
        // The backend's stored deposit keeps the sender's id 1 and non-empty photo bytes.
        SellerReportsRoutes.Deposit d = SellerReportsRoutes.section().deposits.get(0);
        assertEquals(1, d.agent);
        assertTrue(d.photo.length > 0);
    }

    @Test
    public void dailyTotalsComeFromTheRecordedTransactions() {
        // Fixture: the 120.5 bill, which costs 122.5 in all, then a 100 transfer.
        MainHome home = paidAndTransferred();
        ReportMain reports = reports(home, R.id.card_dailyCredit);
        click(reports, R.id.showResult);
        waitFor("the totals", () -> reports.findViewById(R.id.lin_daily).getVisibility() == View.VISIBLE);
        // Consumption of 122.5 is the bill with its 2.0 commission, daily_retrive shows that 2.0,
        // the conversion is the 100 transfer, and the balance of −222.5 equals −(122.5 + 100).
        assertEquals("122.5", text(reports, R.id.daily_consumer));
        assertEquals("2.0", text(reports, R.id.daily_retrive));
        assertEquals("0.6", text(reports, R.id.daily_profit));
        assertEquals("100.0", text(reports, R.id.daily_convert));
        assertEquals("0.0", text(reports, R.id.daily_transformer));
        assertEquals("-222.5", text(reports, R.id.daily_balance));
    }

    @Test
    public void transactionsListAndReprintOnTheBuiltInPrinter() {
        new_reports list = reportList(paidAndTransferred());
        // details taps the row's notes to show its balances: the 120.5 bill with 2.0 commission
        // takes 5000 to 4877.5, and the transfer then takes 4877.5 to 4777.5 with no commission.
        String bill = details(list, "Vodafone bill 01012345678");
        assertTrue(bill, bill.contains(balances("120.5", "2.0", "5000.0", "4877.5")));
        String transfer = details(list, "Credit transfer to agent2");
        assertTrue(transfer, transfer.contains(balances("100.0", "0.0", "4877.5", "4777.5")));
        // Printer.printed was cleared after the fixture's own print, so the text checked below
        // comes after that point.
        tap(list, "Vodafone bill", R.id.but_reprint);
        waitFor("the receipt", () -> printedText().contains("01012345678"));
        assertTrue(printedText(), printedText().contains("120.5") && printedText().contains(": 1\n"));
    }

    @Test
    public void reprintOnBluetoothAndShare() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public folders are inside the external storage (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MainHome home = paidAndTransferred();
        // The Bluetooth printer is chosen only after the fixture, which printed on the built-in
        // one.
        useBluetoothPrinter();
        new_reports list = reportList(home);
        tap(list, "Vodafone bill", R.id.but_reprint);
        // A Bluetooth reprint first shows a printer list; picking one must put data into
        // PosprinterService.sent and return to Home.
        waitFor("the printers", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView1) != null);
        pickBluetoothPrinter();
        nextIntent(Home.class);
        assertFalse(PosprinterService.sent.isEmpty());

        tap(list, "Vodafone bill", R.id.share);
        Intent[] chooser = new Intent[1];
        // Here the share chooser is found as a plain started activity and polled into the
        // one-element array, which the lambda can assign.
        waitFor("the share", () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("card01012345678.png"));
    }

    @Test
    public void supportTicketIsRecorded() {
        // ticket opens settings and its new-ticket card, and the ticket fields are then found on
        // SettingMain itself.
        SettingMain settings = ticket(login());
        type(settings, R.id.title_ticket, "Printer");
        type(settings, R.id.details_ticket, "The receipt is faint");
        click(settings, R.id.addTicket);
        nextIntent(Home.class);
        assertEquals(string(R.string.addTicket), toast());
        // The ticket is stored with the agent id 1 and the typed details.
        SellerReportsRoutes.Ticket t = SellerReportsRoutes.section().tickets.get(0);
        assertEquals(1, t.agent);
        assertEquals("The receipt is faint", t.details);
    }

    @Test
    public void emptyFieldsAreRefused() {
        MainHome home = login();
        // Each refusal is checked right after its click with no wait; first the new-center form
        // sent empty.
        click(seller(home, R.id.newCenter, CreateNewCenter.class), R.id.Add_Agent_Button);
        assertEquals(string(R.string.fill_all_f), toast());
        // The transfer screen confirmed with no center number.
        click(seller(home, R.id.creditConvert, CreditTransfer.class), R.id.confirm);
        assertEquals(string(R.string.enter_centerName), toast());
        CreditTransfer transfer = seller(home, R.id.creditConvert, CreditTransfer.class);
        type(transfer, R.id.centerNum, "2");
        click(transfer, R.id.confirm);
        waitFor("the agent", () -> "agent2".equals(text(transfer, R.id.agentName)));
        // An amount of "." is refused like an empty field.
        type(transfer, R.id.value_agent, ".");
        click(transfer, R.id.check_transfer);
        assertEquals(string(R.string.fill_all_f), toast());
        // A receipt sent without a picked image.
        click(seller(home, R.id.upload_receipts, UploadReceipt.class), R.id.send_receipt);
        assertEquals(string(R.string.add_receiptImage), toast());
        click(ticket(home), R.id.addTicket);
        assertEquals(string(R.string.fill_all_f), toast());
        // Still only the two starting agents, and no tickets or deposits.
        assertEquals(2, State.data().agents.size());
        assertTrue(SellerReportsRoutes.section().tickets.isEmpty() && SellerReportsRoutes.section().deposits.isEmpty());
    }

    @Test
    public void serverErrorsAreShown() {
        MainHome home = login();
        // Mobile 01000000002 is already taken, so the server answers phoneExist; next the name
        // agent2 is taken, so Duplicate User Name; no agent is added either way.
        fillCenter(seller(home, R.id.newCenter, CreateNewCenter.class), "shop9", "01000000002", "29909091234567");
        waitFor("the message", () -> string(R.string.phoneExist).equals(toast()));
        fillCenter(seller(home, R.id.newCenter, CreateNewCenter.class), "agent2", "01000000009", "29909091234567");
        waitFor("the message", () -> "Duplicate User Name".equals(toast()));
        assertEquals(2, State.data().agents.size());

        ReportMain reports = reports(home, R.id.card_dailyCredit);
        Calendar tomorrow = Calendar.getInstance();
        // A from date of tomorrow makes the server answer Invalid period.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) reports.findViewById(R.id.from)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(reports, R.id.showResult);
        waitFor("the message", () -> "Invalid period".equals(toast()));
    }

    @Test
    public void tooLittleCreditStopsATransfer() {
        MainHome home = login();
        // 6000 exceeds agent 1's 5000, so the check shows no_enough_credit and hides Pay.
        CreditTransfer screen = checkTransfer(home, "2", "6000");
        assertEquals(string(R.string.no_enough_credit), text(screen, R.id.status_transfer));
        assertEquals(View.GONE, screen.findViewById(R.id.pay_transfer).getVisibility());

        // the credit fell between the check and the transfer: the server refuses it
        CreditTransfer later = checkTransfer(home, "2", "100");
        // The credit is lowered after a check that passed, so the refusal comes from the transfer
        // request; the wait ends when the latest dialog closes.
        State.agent("1").credit = 50;
        click(later, R.id.pay_transfer);
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Agent 2 keeps its 150 and no transaction is recorded.
        assertEquals(150.0, State.agent("2").credit, 0);
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void anUnknownTokenSendsTheAgentToLogin() {
        MainHome home = login();
        // A Vodafone bill is recorded straight on the backend, so the report has a row without
        // going through the bill screens.
        State.pay(State.agent("1"), "4", "01012345678", 0, null);
        new_reports list = reportList(home);
        // The backend token no longer matches the stored one, so each request below must log out:
        // reprint, center lookup, receipt upload and ticket.
        State.agent("1").token = "stale";
        tap(list, "Vodafone bill", R.id.but_reprint);
        loggedOut();

        CreditTransfer transfer = seller(home, R.id.creditConvert, CreditTransfer.class);
        type(transfer, R.id.centerNum, "2");
        click(transfer, R.id.confirm);
        loggedOut();

        UploadReceipt upload = seller(home, R.id.upload_receipts, UploadReceipt.class);
        pickImage(upload);
        click(upload, R.id.send_receipt);
        loggedOut();

        SettingMain settings = ticket(home);
        type(settings, R.id.title_ticket, "Printer");
        type(settings, R.id.details_ticket, "Faint");
        click(settings, R.id.addTicket);
        loggedOut();
        // None of the refused requests stored a ticket or a deposit.
        assertTrue(SellerReportsRoutes.section().tickets.isEmpty() && SellerReportsRoutes.section().deposits.isEmpty());
    }

    // --- steps ---

    private <T extends Activity> T seller(MainHome home, int card, Class<T> screen) {
        // Opens the reseller menu and one of its cards, then returns the screen that card starts.
        click(home, R.id.resellerServices);
        click(next(SellerServiceCategory.class), card);
        return next(screen);
    }

    private ReportMain reports(MainHome home, int card) {
        click(home, R.id.reports);
        // The reports screen is returned with the given card already clicked.
        ReportMain reports = next(ReportMain.class);
        click(reports, card);
        return reports;
    }

    private SettingMain ticket(MainHome home) {
        click(home, R.id.settings);
        SettingMain settings = next(SettingMain.class);
        click(settings, R.id.card_newTicket);
        return settings;
    }

    private new_reports reportList(MainHome home) {
        click(reports(home, R.id.card_newReport), R.id.Show_reports);
        new_reports list = next(new_reports.class);
        // The list is ready once its adapter is set; before that there are no rows to search.
        waitFor("the report", () -> ((RecyclerView) list.findViewById(R.id.recycle_new_reports)).getAdapter() != null);
        return list;
    }

    /** A Vodafone bill paid through its own screens, then a credit transfer. */
    private MainHome paidAndTransferred() {
        MainHome home = login();
        useBuiltInPrinter();
        click(home, R.id.services);
        clickRow(next(Home.class).findViewById(R.id.recycle_home), string(R.string.mobile_bills));
        Mobile_bills bills = next(Mobile_bills.class);
        click(bills, R.id.relative_vod_bill);
        type(bills, R.id.phone_num_vod_bill, "01012345678");
        click(bills, R.id.enquiry_vod);
        waitFor("the bill", () -> bills.findViewById(R.id.pay_bill_vod).getVisibility() == View.VISIBLE);
        click(bills, R.id.pay_bill_vod);
        waitFor("the receipt choice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.print) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
        next(Result.class);
        // Cleared so that later checks of printed text only see what comes after this fixture.
        Printer.printed.clear();
        // 100 to center 2, after which the transfer screen leads to Home.
        click(checkTransfer(home, "2", "100"), R.id.pay_transfer);
        nextIntent(Home.class);
        return home;
    }

    private CreditTransfer checkTransfer(MainHome home, String center, String amount) {
        CreditTransfer screen = seller(home, R.id.creditConvert, CreditTransfer.class);
        type(screen, R.id.centerNum, center);
        click(screen, R.id.confirm);
        // The wait is for the looked-up name agent2, so callers must pass center "2".
        waitFor("the agent", () -> "agent2".equals(text(screen, R.id.agentName)));
        type(screen, R.id.value_agent, amount);
        click(screen, R.id.check_transfer);
        // The status line becomes visible once the credit check has answered, whether or not the
        // credit is enough.
        waitFor("the credit check", () -> screen.findViewById(R.id.status_transfer).getVisibility() == View.VISIBLE);
        return screen;
    }

    private void fillCenter(CreateNewCenter screen, String name, String mobile, String nationalId) {
        type(screen, R.id.Agent_Name, name);
        type(screen, R.id.Agent_Mobile, mobile);
        type(screen, R.id.nationalID, nationalId);
        type(screen, R.id.city, "Giza");
        type(screen, R.id.gov, "Giza");
        click(screen, R.id.Add_Agent_Button);
    }

    /** Answers the gallery the screen opens with a JPEG photo. */
    private void pickImage(UploadReceipt screen) {
        click(screen, R.id.upload1);
        File photo = new File(app.getFilesDir(), "receipt.jpg");
        try {
            // A blank 40×30 RGB JPEG written with ImageIO into the app's files gives the screen an
            // image file to read.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Served through the app's FileProvider authority as the answer to the request that the
        // upload button started.
        Intent picked = new Intent().setData(FileProvider.getUriForFile(app, "com.drarevel.mongezpay.provider", photo));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The main looper is idled so that the screen handles the result before the caller checks
        // the preview.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loggedOut() {
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));
    }

    private static Data.Agent newest() {
        // The most recently added agent is the last one in the list.
        List<Data.Agent> agents = State.data().agents;
        return agents.get(agents.size() - 1);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows and returns their texts. */
    private static String rows(RecyclerView list) {
        waitFor("the rows", () -> list.getAdapter() != null);
        // Measured and laid out 20000 pixels tall so that every row is bound before its texts are
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return texts(list);
    }

    /** Taps the description of the report row that shows the text, to show its balances, and returns the row's texts. */
    private static String details(new_reports screen, String rowText) {
        View row = row(screen, rowText);
        // Tapping the notes reveals the row's balances, which texts then includes.
        click(row, R.id.notes_new_report);
        return texts(row);
    }

    /** A report row's labelled amount, commission and balances, as the row shows them. */
    private String balances(String amount, String commission, String before, String after) {
        // Each label and each value ends with its own newline, matching how a row's texts come
        // out.
        return string(R.string.label_amount) + "\n" + amount + "\n"
                + string(R.string.label_commission) + "\n" + commission + "\n"
                + string(R.string.label_balance_before) + "\n" + before + "\n"
                + string(R.string.label_balance_after) + "\n" + after + "\n";
    }

    /** Taps a button in the report row that shows the text. */
    private static void tap(new_reports screen, String rowText, int button) {
        click(row(screen, rowText), button);
    }

    /** The report row that shows the text. */
    private static View row(new_reports screen, String rowText) {
        RecyclerView list = screen.findViewById(R.id.recycle_new_reports);
        rows(list);
        // Only bound children are searched, and the rows call above lays them all out first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(rowText)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no row " + rowText);
        return null;
    }
}

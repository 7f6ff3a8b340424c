/*
 * Drives each bill-payment flow end to end against the backend and its State. A test reaches an
 * enquiry screen in one of two ways: by tapping through the menus after a login (category, pick),
 * or by opening it directly with its caller's extras and a stored user id and token (open).
 * enquire types the number and asks, and payScreen then expects the pay screen. paid and recorded
 * check the receipt, the single stored transaction and agent 1's credit. Each Job bundles what one
 * flow needs, so the refusal tests can loop over several flows with the same steps.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitesCategory;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesEnquiry;
import com.drarevel.mongezpay.activities.GeneralFacilities.GeneralFacilitiesPay;
import com.drarevel.mongezpay.activities.Insurances.CategoryInsurances;
import com.drarevel.mongezpay.activities.Insurances.InquiryInsurances;
import com.drarevel.mongezpay.activities.Insurances.PayInsurances;
import com.drarevel.mongezpay.activities.Insurances.PayMasrDocumentsInsurance;
import com.drarevel.mongezpay.activities.OnlinePayment.CategoryListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.CategoryOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.PaymentListOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.PaymentOnlinePayment;
import com.drarevel.mongezpay.activities.Performa.PerformaInquiry;
import com.drarevel.mongezpay.activities.Performa.PerformaPay;
import com.drarevel.mongezpay.activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.InquiryExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.PayExpenses;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesCategory;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesInquiry;
import com.drarevel.mongezpay.activities.ScholasticExpenses.UniversityExpensesPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;

/** Utilities, insurance, school and university fees, online payments and proforma invoices. */
public class UtilitiesFeesTest extends AppTest {

    /** A job's enquiry screen (its number field and button, the extras its caller passes) and pay screen. */
    private static final class Job {
        /**
         * The enquiry and pay screen classes; field, ask and payButton are view ids on those
         * screens.
         */
        final Class<? extends Activity> enquiry, pay;
        final int                       field, ask, payButton;
        final String                    number;
        /**
         * Alternating key and value pairs that open puts as string extras; an odd length would
         * make open read past the end. PROFORMA passes none.
         */
        final String[]                  extras;

        Job(Class<? extends Activity> enquiry, int field, int ask, String number, Class<? extends Activity> pay,
            int payButton, String... extras) {
            this.enquiry = enquiry; this.field = field; this.ask = ask; this.number = number;
            this.pay = pay; this.payButton = payButton; this.extras = extras;
        }
    }

    /**
     * Each constant's number is one the backend answers with a bill, since payScreen expects the
     * pay screen after enquiring it; tests wanting a refusal type another number.
     */
    private static final Job ELECTRICITY = new Job(GeneralFacilitiesEnquiry.class, R.id.num_elect, R.id.enquiry_elect,
            "12345678", GeneralFacilitiesPay.class, R.id.pay_elect,
            "title", "North Cairo Electricity", "serviceID", "2501", "billsID", "25", "billsName", "Electricity bills");
    private static final Job ALLIANZ = new Job(InquiryInsurances.class, R.id.insuranceNumber, R.id.show_details_inqInsurances,
            "100200300", PayInsurances.class, R.id.payInsurance, "ServiceID", "220", "ServiceName", "Allianz insurance");
    /**
     * Shares the enquiry screen and its ids with ALLIANZ but goes to a different pay screen; the
     * ServiceID 419 it passes is not the one the test expects to be recorded.
     */
    private static final Job MISR_LIFE = new Job(InquiryInsurances.class, R.id.insuranceNumber, R.id.show_details_inqInsurances,
            "300400500", PayMasrDocumentsInsurance.class, R.id.payInsurance, "ServiceID", "419", "ServiceName", "Misr Life insurance");
    private static final Job SCHOOL = new Job(InquiryExpenses.class, R.id.nationalID, R.id.show_details_inqExpenses,
            "29901011234567", PayExpenses.class, R.id.payExpenses, "serviceID", "217", "serviceName", "Ministry of Education");
    private static final Job UNIVERSITY = new Job(UniversityExpensesInquiry.class, R.id.nationalID, R.id.enquiry,
            "29801011234568", UniversityExpensesPay.class, R.id.payExpenses, "ServiceID", "3001", "ServiceName", "Cairo University");
    private static final Job ONLINE = new Job(EnquiryOnlinePayment.class, R.id.txtNum, R.id.show_res,
            "01011112222", PaymentOnlinePayment.class, R.id.pay_online, "ServiceID", "237", "ServiceName", "Vezeeta");
    /**
     * Besides the service, passes the chosen row's Key and Value as extras.
     */
    private static final Job LIST = new Job(EnquiryListOnlinePayment.class, R.id.txtNum, R.id.show_res,
            "01011112222", PaymentListOnlinePayment.class, R.id.pay_online,
            "ServiceID", "491", "ServiceName", "PUBG cards", "Key", "PUBG 60 UC", "Value", "4911");
    private static final Job PROFORMA = new Job(PerformaInquiry.class, R.id.tele_performa, R.id.enq_performa,
            "0223456789", PerformaPay.class, R.id.pay_perform);

    /** Logs in, opens the services menu and taps the category's tile. */
    private <T extends Activity> T category(int tile, Class<T> screen) {
        // Starts from login(), taps Services, then the row whose text is the tile's string; next
        // is expected to return the screen each tap starts.
        MainHome main = login();
        click(main, R.id.services);
        Home home = next(Home.class);
        clickRow(home.findViewById(R.id.recycle_home), string(tile));
        return next(screen);
    }

    /** Taps the row once the screen's list has come from the backend. */
    private static void pick(Activity screen, int list, String row) {
        RecyclerView view = screen.findViewById(list);
        // The list arrives from the backend after the screen is up, so the tap waits until an
        // adapter has been set.
        waitFor("the list", () -> view.getAdapter() != null);
        clickRow(view, row);
    }

    /** The job's enquiry screen as its caller opens it, for the agent stored as logged in with this token. */
    private Activity open(Job job, String agent, String token) {
        // Written before the activity is built so the screen reads this user id and token from the
        // start; apply updates the in-memory preferences at once.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("userid", agent).putString("usertoken", token).apply();
        Intent intent = new Intent(app, job.enquiry);
        for (int i = 0; i < job.extras.length; i += 2) intent.putExtra(job.extras[i], job.extras[i + 1]);
        // Clears earlier toasts so a following toast() check sees only what this screen shows.
        ShadowToast.reset();
        return Robolectric.buildActivity(job.enquiry, intent).setup().get();
    }

    private static void enquire(Job job, Activity enquiry, String number) {
        // The proforma enquiry has a second field, filled with "02" so that only the typed number
        // varies between tests.
        if (enquiry instanceof PerformaInquiry) type(enquiry, R.id.gov_performa, "02");
        type(enquiry, job.field, number);
        click(enquiry, job.ask);
    }

    /** Enquires the job's known number and returns the pay screen that opens. */
    private Activity payScreen(Job job, Activity enquiry) {
        enquire(job, enquiry, job.number);
        return next(job.pay);
    }

    /** Pays, reaches Result and checks the built-in receipt, the recorded payment and the deduction. */
    private void paid(Job job, Activity enquiry, String service, double amount, double cost, String... receipt) {
        // The receipt lines are matched against printedText(), so callers select the built-in
        // printer first.
        click(payScreen(job, enquiry), job.payButton);
        next(Result.class);
        for (String line : receipt) {
            assertTrue(line + " in " + printedText(), printedText().contains(line));
        }
        recorded(service, amount, cost);
    }

    private static void recorded(String service, double amount, double cost) {
        List<State.Tx> txs = State.transactions(1);
        // Exactly one transaction for agent 1 is required, so a second payment in the same test
        // would fail this check.
        assertEquals(1, txs.size());
        assertEquals(service, txs.get(0).serviceId);
        assertEquals(amount + cost, txs.get(0).total, 0.001);
        // Agent 1 is taken to start at 5000; the electricity bill leaves 5000 - 230 - 3 = 4767.
        assertEquals(5000 - amount - cost, State.agent("1").credit, 0.001);
    }

    private static void shows(String what, String message) {
        // The reply comes back asynchronously, so the check waits for any toast before comparing
        // it; what labels a failure.
        waitFor(what, () -> toast() != null);
        assertEquals(what, message, toast());
    }

    @Test
    public void electricityBill() {
        useBuiltInPrinter();
        click(category(R.string.generalFacilites, GeneralFacilitesCategory.class), R.id.electricityBills);
        pick(next(GeneralFacilitiesCompanies.class), R.id.recycleElect, "North Cairo Electricity");
        // The receipt shows the 230 bill and its total with the fee, 230 + 3 = 233.0.
        paid(ELECTRICITY, next(GeneralFacilitiesEnquiry.class), "25", 230, 3, "12345678", "230.0", "233.0");
    }

    @Test
    public void electricityBillOnTheBluetoothPrinterLeavesTheBuiltInOneIdle() {
        useBluetoothPrinter();
        // Opens the enquiry directly with agent 1's token instead of walking the menus.
        click(payScreen(ELECTRICITY, open(ELECTRICITY, "1", "seed-token-1")), R.id.pay_elect);
        waitForPrinterList();
        pickBluetoothPrinter();
        // The payment still goes through and is recorded, but nothing reaches the built-in
        // printer.
        assertEquals("", printedText());
        recorded("25", 230, 3);
    }

    @Test
    public void allianzInsuranceOnTheBluetoothPrinter() {
        useBluetoothPrinter();
        click(category(R.string.Insurances, CategoryInsurances.class), R.id.InsurancesAllianz);
        click(payScreen(ALLIANZ, next(InquiryInsurances.class)), R.id.payInsurance);
        // Paying brings up a dialog offering print or share; the test waits until it holds the
        // print button, then taps it inside the dialog's own window.
        waitFor("the print or share choice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.print) != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.print);
        pickBluetoothPrinter();
        // 450 + 5 is deducted, leaving agent 1 with 4545.
        recorded("220", 450, 5);
    }

    @Test
    public void misrLifeDocumentsArePaidAsService420() {
        useBuiltInPrinter();
        // MISR_LIFE passes ServiceID 419, yet the transaction is expected under 420; 180 + 4 gives
        // the 184.0 total.
        click(category(R.string.Insurances, CategoryInsurances.class), R.id.masrAlhaya);
        // the document's bills are listed and printed with their dues
        paid(MISR_LIFE, next(InquiryInsurances.class), "420", 180, 4, "300400500", "90.0", "184.0");
    }

    @Test
    public void schoolFees() {
        useBuiltInPrinter();
        click(category(R.string.ScholasticExpenses, CategoryScholasticExpenses.class), R.id.TheMinistryofEducation);
        // The receipt also carries the customer name returned for this ID; 320 + 6 is 326.0.
        paid(SCHOOL, next(InquiryExpenses.class), "217", 320, 6, "29901011234567", "Youssef Samir", "326.0");
    }

    @Test
    public void schoolFeesPaidOverBluetoothCannotBePaidAgain() {
        useBluetoothPrinter();
        Activity pay = payScreen(SCHOOL, open(SCHOOL, "1", "seed-token-1"));
        click(pay, R.id.payExpenses);
        waitForPrinterList();
        // After payment the pay button is no longer clickable, so the same bill cannot be paid
        // twice from this screen.
        assertFalse(pay.findViewById(R.id.payExpenses).isClickable());
        recorded("217", 320, 6);
    }

    @Test
    public void universityFees() {
        useBuiltInPrinter();
        click(category(R.string.ScholasticExpenses, CategoryScholasticExpenses.class), R.id.universityExpenses);
        pick(next(UniversityExpensesCategory.class), R.id.recycleUniversity, "Cairo University");
        // Recorded as service 293 though the job passes 3001; 1500 + 10 gives 1510.0.
        paid(UNIVERSITY, next(UniversityExpensesInquiry.class), "293", 1500, 10, "29801011234568", "Commerce", "1510.0");
    }

    @Test
    public void onlinePayment() {
        useBuiltInPrinter();
        click(category(R.string.onlinePayment, CategoryOnlinePayment.class), R.id.vezeta);
        // The fee need not be whole: 150 + 3.5 is 153.5.
        paid(ONLINE, next(EnquiryOnlinePayment.class), "237", 150, 3.5, "01011112222", "153.5");
    }

    @Test
    public void onlinePaymentFromAList() {
        useBuiltInPrinter();
        click(category(R.string.onlinePayment, CategoryOnlinePayment.class), R.id.pubg_card);
        pick(next(CategoryListOnlinePayment.class), R.id.recycleServices, "PUBG 60 UC");
        // Besides the 51.0 total, the receipt must show two values returned for this row.
        paid(LIST, next(EnquiryListOnlinePayment.class), "491", 50, 1, "7Q2M88KD31", "SN4911001", "51.0");
        // a code without a customer name prints no name line
        assertFalse(printedText(), printedText().contains("llun"));
    }

    @Test
    public void proforma() {
        useBuiltInPrinter();
        // The proforma tile opens the enquiry screen itself, so category returns it without a
        // further tap.
        paid(PROFORMA, category(R.string.performa, PerformaInquiry.class), "60", 300, 5, "0223456789", "305.0");
    }

    @Test
    public void anEmptyOrShortNumberIsRefused() {
        for (Job job : new Job[]{ELECTRICITY, ALLIANZ, SCHOOL, UNIVERSITY, ONLINE, LIST, PROFORMA}) {
            // Tapping ask with the field left empty must give the fill-all-fields message on every
            // listed job's enquiry screen.
            click(open(job, "1", "seed-token-1"), job.ask);
            assertEquals(job.enquiry.getSimpleName(), string(R.string.fill_all_f), toast());
        }
        // A 13-digit national ID, one short of the 14 the school job uses, gives its own length
        // message and opens nothing.
        enquire(SCHOOL, open(SCHOOL, "1", "seed-token-1"), "2990101123456");
        assertEquals(string(R.string.num_14), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theServersMessageIsShown() {
        for (Job job : new Job[]{ELECTRICITY, ALLIANZ, SCHOOL, UNIVERSITY, ONLINE}) {
            // A number the backend has no bill for; each screen must show the server's message
            // text exactly.
            enquire(job, open(job, "1", "seed-token-1"), "29900000000000");
            shows(job.enquiry.getSimpleName(), "No bill for this number");
        }
        enquire(PROFORMA, open(PROFORMA, "1", "seed-token-1"), "0229999999");
        shows("proforma", "No pending proforma for this number");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tooLittleCreditIsRefused() {
        for (Job job : new Job[]{ELECTRICITY, ALLIANZ, MISR_LIFE, SCHOOL, UNIVERSITY, ONLINE, PROFORMA}) {
            // Agent 2 uses its own token; its credit, 150 as checked at the end, is below every
            // listed job's amount plus fee, the smallest being 153.5.
            Activity pay = payScreen(job, open(job, "2", "seed-token-2"));
            // Reset after the enquiry so the credit message is not confused with an earlier toast.
            ShadowToast.reset();
            click(pay, job.payButton);
            shows(job.pay.getSimpleName(), "No enough credit");
        }
        assertTrue(State.transactions(2).isEmpty());
        assertEquals(150.0, State.agent("2").credit, 0.001);
    }

    @Test
    public void anUnknownTokenSendsTheAgentToLogin() {
        for (Job job : new Job[]{ELECTRICITY, ALLIANZ, SCHOOL, ONLINE, LIST, PROFORMA}) {
            // An unknown token is refused already at the enquiry step.
            enquire(job, open(job, "1", "old-token"), job.number);
            loggedOut(job.enquiry);
        }
        for (Job job : new Job[]{ELECTRICITY, ALLIANZ, MISR_LIFE, UNIVERSITY, ONLINE, LIST, PROFORMA}) {
            // The token State.login returns is current while the enquiry runs, so the enquiry
            // succeeds and the pay screen opens.
            Activity pay = payScreen(job, open(job, "1", State.login(State.agent("1"))));
            State.login(State.agent("1"));   // logged in elsewhere since the enquiry
            click(pay, job.payButton);
            loggedOut(job.pay);
        }
        // No refused payment may leave a transaction behind.
        assertTrue(State.transactions(1).isEmpty());
    }

    private void loggedOut(Class<?> screen) {
        // Each refusal must start Login and overwrite the stored token with "x"; the screen name
        // labels a failure.
        assertEquals(screen.getSimpleName(), Login.class.getName(), nextIntent(Login.class).getComponent().getClassName());
        assertEquals("x", pref("userinfo", "usertoken"));
    }
}

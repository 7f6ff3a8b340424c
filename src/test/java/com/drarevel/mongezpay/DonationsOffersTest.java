/*
 * Walks the donation, offer, product request, company invoice, administrative service and broker
 * flows. Some tests go through a real login and the services menu; others build one screen
 * directly on top of a stored login written by signedIn. Payment tests pay through a fee dialog or
 * a pay button, then check the receipt text and, through paid, the single transaction and the
 * credit it took. Error tests check the toast, that nothing was paid, and where the screen should
 * stay put, that no other screen was started. Every step waits on the main looper for the server's
 * answer before the next tap.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Advertisment.Broker;
import com.drarevel.mongezpay.activities.Advertisment.Broker_announcement;
import com.drarevel.mongezpay.activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.mongezpay.activities.CompanyInvoices.CompanyInvoicesPay;
import com.drarevel.mongezpay.activities.Donation.Donation2;
import com.drarevel.mongezpay.activities.Donation.Donation2Enquiry;
import com.drarevel.mongezpay.activities.Donations;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Offers.OfferDetails;
import com.drarevel.mongezpay.activities.Offers.Offers;
import com.drarevel.mongezpay.activities.OnlinePayment.EnquiryOnlinePayment;
import com.drarevel.mongezpay.activities.OnlinePayment.PaymentOnlinePayment;
import com.drarevel.mongezpay.activities.RequestProducts;
import com.drarevel.mongezpay.activities.Result;
import com.drarevel.mongezpay.activities.administrative_services;

import net.posprinter.service.PosprinterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.DonationsOffersRoutes;
import backend.State;

/** Donations, offers, product requests, company invoices, administrative services and broker. */
public class DonationsOffersTest extends AppTest {

    /** Logs in as agent1, opens the services menu and taps the category with this title. */
    private <T extends Activity> T open(int title, Class<T> screen) {
        // Logging in happens inside, so a test calls this once and carries on from the screen it
        // returns.
        click(login(), R.id.services);
        clickRow(next(Home.class).findViewById(R.id.recycle_home), string(title));
        return next(screen);
    }

    /** Waits for the fee dialog of an enquiry and returns its pay button. */
    private static View feeDialog() {
        // The pay button id marks the fee dialog, so a dialog without it does not end the wait.
        waitFor("the fee dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_send) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.passport_send);
    }

    private static void waitForRows(Activity screen, int list) {
        // Rows are taken as loaded once the list has an adapter; clickRow lays them out after
        // that.
        waitFor("the list", () -> ((RecyclerView) screen.findViewById(list)).getAdapter() != null);
    }

    private static void printed(String... parts) {
        // Waiting on the first part only, then asserting every part, makes a failure print the
        // whole receipt.
        waitFor("the receipt", () -> printedText().contains(parts[0]));
        for (String part : parts) assertTrue(printedText(), printedText().contains(part));
    }

    /** The one recorded transaction of agent1, of this service and total, taken off the credit. */
    private static State.Tx paid(String serviceId, double total) {
        // Exactly one transaction may exist, and its total must be what left agent 1's 5000
        // credit; for example 151.0 leaves 4849.0.
        List<State.Tx> txs = State.transactions(1);
        assertEquals(1, txs.size());
        assertEquals(serviceId, txs.get(0).serviceId);
        assertEquals(total, txs.get(0).total, 0.001);
        assertEquals(5000.0 - total, State.agent("1").credit, 0.001);
        return txs.get(0);
    }

    @Test
    public void foodBankDonationIsPaidAndPrinted() {
        useBuiltInPrinter();
        Donations screen = open(R.string.Donations, Donations.class);
        click(screen, R.id.foodBank);
        type(screen, R.id.name_in_foodbank, "Hany");
        type(screen, R.id.phone_in_foodBank, "01055550001");
        click(screen, R.id.enquiry_food_bank);
        // the agent closes the fee dialog and enquires again
        feeDialog();
        // The first fee dialog is closed unpaid, so the second enquiry must show a new one before
        // its button is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        click(screen, R.id.enquiry_food_bank);
        waitFor("the fee dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
        feeDialog().performClick();
        // The receipt carries the total 151.0 and the donor's phone.
        printed("151.0", "01055550001");
        paid("28", 151.0);
    }

    @Test
    public void egyptDonationIsPaidAndPrinted() {
        useBuiltInPrinter();
        Donations screen = open(R.string.Donations, Donations.class);
        click(screen, R.id.liveEgypt);
        type(screen, R.id.eg_name, "Hany");
        type(screen, R.id.eg_phnum, "01055550002");
        type(screen, R.id.eg_val, "200");
        click(screen, R.id.eg_pay);
        feeDialog().performClick();
        // A 200 donation comes to 202.0, and the receipt must carry the project line as well.
        printed("202.0", "01055550002", "مشروع تطوير العشوائيات");
        paid("29", 202.0);
    }

    @Test
    public void beitZakahDonationIsPaidAndPrintedOverBluetooth() {
        useBluetoothPrinter();
        Donations screen = open(R.string.Donations, Donations.class);
        click(screen, R.id.beitZakah);
        type(screen, R.id.beit_name, "Hany");
        type(screen, R.id.phone_num_beitZakah, "01055550003");
        type(screen, R.id.value_beitZakah, "100");
        click(screen, R.id.pay_beitZakah);
        feeDialog().performClick();
        // Bluetooth receipts wait for a printer pick before the transaction is checked.
        waitForPrinterList();
        pickBluetoothPrinter();
        // A 100 donation comes to 102.0 after the printer was picked.
        paid("30", 102.0);
    }

    @Test
    public void resalaDonationOfAChosenTypeIsPaidAndPrinted() {
        useBuiltInPrinter();
        Donations screen = open(R.string.Donations, Donations.class);
        click(screen, R.id.resla_club);
        ((Spinner) screen.findViewById(R.id.spinnerDonationType)).setSelection(1);
        // Type position 1 was chosen on the line above; the server records it as cType 411,
        // checked below.
        type(screen, R.id.DonationValue, "50");
        type(screen, R.id.userPhone, "01055550004");
        click(screen, R.id.donation_inq);
        feeDialog().performClick();
        // The receipt names the club by the same string resource the screen uses.
        printed("51.5", "01055550004", string(R.string.resla_club));
        State.Tx tx = paid("180", 51.5);
        assertEquals("411", tx.extra.get("cType"));
        assertEquals(string(R.string.resla_club), tx.serviceName);
    }

    @Test
    public void charityDonationOfAProviderTypeIsPaidAndPrinted() {
        useBuiltInPrinter();
        Donation2 list = open(R.string.donation2, Donation2.class);
        waitForRows(list, R.id.recycleDonation2);
        clickRow(list.findViewById(R.id.recycleDonation2), "Orphans house");
        Donation2Enquiry screen = next(Donation2Enquiry.class);
        // The type spinner fills from the provider's answer; two entries mean it has loaded, so
        // position 1 exists to select.
        waitFor("the types", () -> ((Spinner) screen.findViewById(R.id.spinnerDonationType)).getCount() == 2);
        ((Spinner) screen.findViewById(R.id.spinnerDonationType)).setSelection(1);
        type(screen, R.id.DonationValue, "100");
        type(screen, R.id.userPhone, "01055550005");
        click(screen, R.id.donation_inq);
        feeDialog().performClick();
        printed("Sadaqa", "102.0", "01055550005");
        // The provider's type at position 1 is recorded as cType 612 on the 102.0 payment.
        assertEquals("612", paid("183", 102.0).extra.get("cType"));
    }

    @Test
    public void offersListAndOfferDetailsWithItsPicture() {
        Offers offers = open(R.string.offer, Offers.class);
        waitForRows(offers, R.id.OffersRecycle);
        clickRow(offers.findViewById(R.id.OffersRecycle), "Summer offer");
        OfferDetails details = next(OfferDetails.class);
        // The details text comes from the offer that was clicked.
        assertTrue(texts(details.getWindow().getDecorView()).contains("Double returns on Vodafone bills all June."));
        // Picasso hands its decoded pictures over in batches a moment apart: let that time pass.
        waitFor("the picture", () -> {
            // Advancing the looper clock by 250 ms each round lets delayed posts run, which the
            // plain idle in waitFor does not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) details.findViewById(R.id.Offer_Image)).getDrawable() != null;
        });
    }

    @Test
    public void productIsRequested() {
        RequestProducts screen = open(R.string.reqProduct, RequestProducts.class);
        waitForRows(screen, R.id.recycleProducts);
        clickRow(screen.findViewById(R.id.recycleProducts), "POS terminal");
        // A row tap sends the request at once; success shows only as a toast.
        waitFor("the answer", () -> string(R.string.doneReqSuccess).equals(toast()));
        // The backend keeps one request, with code P2 for the row that was tapped.
        List<Map<String, Object>> requests = DonationsOffersRoutes.section().requests;
        assertEquals(1, requests.size());
        assertEquals("P2", requests.get(0).get("Code"));
    }

    @Test
    public void companyInvoiceIsFoundPaidAndPrinted() {
        useBuiltInPrinter();
        CompanyInvoice screen = open(R.string.companyInvoices, CompanyInvoice.class);
        type(screen, R.id.phone_company, "01011112222");
        click(screen, R.id.enquiry_invoice);
        CompanyInvoicesPay pay = next(CompanyInvoicesPay.class);
        // The enquiry answer's amount is paid from the pay screen, and the test waits for Result
        // before reading the receipt.
        click(pay, R.id.pay_companyInvoice);
        next(Result.class);
        printed("233.0", "01011112222");
        paid("76", 233.0);
    }

    @Test
    public void subscriptionProvidersAreListed() {
        CompanyInvoice screen = open(R.string.companyInvoices, CompanyInvoice.class);
        click(screen, R.id.nav_addSubscription);
        waitForRows(screen, R.id.recycle_subscription);
        RecyclerView list = screen.findViewById(R.id.recycle_subscription);
        // The list is measured and laid out by hand, 2000 pixels tall, so its rows exist as
        // children before texts reads them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertTrue(texts(list).contains("Nile Speed"));
    }

    @Test
    public void passportFeeIsPaidAndPrinted() {
        useBuiltInPrinter();
        administrative_services screen = open(R.string.adminstrative_services, administrative_services.class);
        click(screen, R.id.passport);
        EnquiryOnlinePayment enquiry = next(EnquiryOnlinePayment.class);
        type(enquiry, R.id.txtNum, "29001011234567");
        click(enquiry, R.id.show_res);
        PaymentOnlinePayment pay = next(PaymentOnlinePayment.class);
        click(pay, R.id.pay_online);
        next(Result.class);
        printed("65.0", "29001011234567");
        paid("11", 65.0);

        // every other card opens the same flow for a service the server knows
        for (int card : new int[]{R.id.family_restriction, R.id.extract_a_success_statement, R.id.Commercial_Register_Extractor,
                R.id.National_ID_card, R.id.external_documentation_of_mechanized_birth_certificates,
                R.id.national_ID_card_Development_of_an_Alexandrian, R.id.first_birth_certificate, R.id.mechanical_birth_certificate,
                R.id.mechanical_marriage_certificate, R.id.mechanical_divorce_certificate, R.id.mechanical_death_certificate}) {
            // Each card starts EnquiryOnlinePayment with its own ServiceID; nextIntent skips other
            // started screens.
            click(screen, card);
            String service = nextIntent(EnquiryOnlinePayment.class).getStringExtra("ServiceID");
            // The backend must know each service and hold a bill for the same number used above.
            assertTrue(service, State.service(service) != null && State.bill(service, "29001011234567") != null);
        }
    }

    @Test
    public void brokerAnnouncementIsSent() {
        Broker broker = open(R.string.brokerAnnouncement, Broker.class);
        // The chosen broker card leads to the announcement form filled in below.
        click(broker, R.id.broker_alex_only);
        Broker_announcement screen = next(Broker_announcement.class);
        type(screen, R.id.name_announcement, "Hany");
        type(screen, R.id.phone_announcement, "01055550006");
        type(screen, R.id.text_announcement, "Flat for rent in Smouha");
        click(screen, R.id.send_announcement);
        // Sending returns to Broker, and the backend keeps the announcement with its service id
        // and note.
        next(Broker.class);
        Map<String, Object> sent = DonationsOffersRoutes.section().announcements.get(0);
        assertEquals("23", sent.get("ServiceId"));
        assertEquals("Flat for rent in Smouha", sent.get("Note"));
    }

    /** The stored login of an agent, as Login leaves it, without going through it. */
    private void signedIn(String id, String token) {
        // apply updates the in-memory preferences at once, so a screen built right after reads
        // this login.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("userid", id).putString("usertoken", token).apply();
        // Toasts left by earlier screens are cleared, so toast() reports only what follows.
        ShadowToast.reset();
    }

    private static <T extends Activity> T screen(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are given as key and value in turn, so the count must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void toastSays(String text) {
        waitFor("the message " + text, () -> text.equals(toast()));
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Agent 1's seeded token lets the screens send requests without going through Login.
        signedIn("1", "seed-token-1");
        Donations donations = screen(Donations.class);
        click(donations, R.id.foodBank);
        click(donations, R.id.enquiry_food_bank);
        assertEquals(string(R.string.fill_all_f), toast());
        ShadowToast.reset();
        // Each screen is built fresh; with nothing typed, its action is refused by the fill-all
        // toast.
        click(screen(CompanyInvoice.class), R.id.enquiry_invoice);
        assertEquals(string(R.string.fill_all_f), toast());
        ShadowToast.reset();
        click(screen(Broker_announcement.class), R.id.send_announcement);
        assertEquals(string(R.string.fill_all_f), toast());
        // No refusal may start another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serverErrorsAreShown() {
        signedIn("1", "seed-token-1");
        CompanyInvoice invoices = screen(CompanyInvoice.class);
        type(invoices, R.id.phone_company, "01099999999");
        click(invoices, R.id.enquiry_invoice);
        toastSays("No invoice found for this number");
        // The passport enquiry opens with its service id and name passed as extras, as the
        // services menu would pass them.
        EnquiryOnlinePayment passport = screen(EnquiryOnlinePayment.class, "ServiceID", "11", "ServiceName", "Passport");
        type(passport, R.id.txtNum, "29001019999999");
        click(passport, R.id.show_res);
        toastSays("No bill found for this number");
        // Provider 699 is unknown, so loading its types fails with "Service not found" as soon as
        // the screen opens.
        Donation2Enquiry charity = screen(Donation2Enquiry.class, "ServiceProviderID", "699", "ServiceProviderName", "New charity");
        toastSays("Service not found");
        type(charity, R.id.DonationValue, "100");
        type(charity, R.id.userPhone, "01055550005");
        click(charity, R.id.donation_inq);
        // With no type loaded, the enquiry is refused with the try-again toast and no request is
        // paid.
        assertEquals(string(R.string.try_again), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tooLittleCreditPaysNothing() {
        // Agent 2 starts at 150.0, below the 151.0 food bank total, so the fee dialog hides its
        // pay button.
        signedIn("2", "seed-token-2");
        Donations donations = screen(Donations.class);
        click(donations, R.id.foodBank);
        type(donations, R.id.name_in_foodbank, "Hany");
        type(donations, R.id.phone_in_foodBank, "01055550001");
        click(donations, R.id.enquiry_food_bank);
        assertEquals(View.GONE, feeDialog().getVisibility());
        // The invoice screen is opened with its amount as an extra; the server refuses the 230.0
        // payment for lack of credit.
        CompanyInvoicesPay pay = screen(CompanyInvoicesPay.class, "phone", "01011112222", "AmountInServiceProvider", "230.0");
        click(pay, R.id.pay_companyInvoice);
        toastSays("No enough credit");
        assertTrue(State.transactions(0).isEmpty());
        // Nothing was paid, so agent 2's 150.0 is untouched.
        assertEquals(150.0, State.agent("2").credit, 0.001);
    }

    /** The screen sends the agent to Login and forgets the stored login. */
    private void backToLogin() {
        // Login may come after other started screens, so nextIntent skips them.
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));
        // The stored token is set to one the server does not know, so the next screen's request is
        // refused as well.
        signedIn("1", "stale-token");
    }

    @Test
    public void unknownTokenSendsTheAgentToLogin() {
        signedIn("1", "seed-token-1");
        Donations donations = screen(Donations.class);
        click(donations, R.id.liveEgypt);
        type(donations, R.id.eg_name, "Hany");
        type(donations, R.id.eg_phnum, "01055550002");
        type(donations, R.id.eg_val, "200");
        click(donations, R.id.eg_pay);
        View pay = feeDialog();
        // The server's token changes only after the fee dialog is up, so it is the payment request
        // that gets refused.
        State.agent("1").token = "logged-in-elsewhere";
        pay.performClick();
        backToLogin();
        CompanyInvoice invoices = screen(CompanyInvoice.class);
        type(invoices, R.id.phone_company, "01011112222");
        click(invoices, R.id.enquiry_invoice);
        backToLogin();
        // The subscription list is asked for with the stale token; after that the stored token and
        // the server's are both set back to seed-token-1.
        click(screen(CompanyInvoice.class), R.id.nav_addSubscription);
        signedIn("1", "seed-token-1");
        State.agent("1").token = "seed-token-1";
        Donation2Enquiry charity = screen(Donation2Enquiry.class, "ServiceProviderID", "601", "ServiceProviderName", "Orphans house");
        // The types load under the valid token; the token changes only afterwards, so it is the
        // enquiry that is refused.
        waitFor("the types", () -> ((Spinner) charity.findViewById(R.id.spinnerDonationType)).getCount() == 2);
        State.agent("1").token = "logged-in-elsewhere";
        type(charity, R.id.DonationValue, "100");
        type(charity, R.id.userPhone, "01055550005");
        click(charity, R.id.donation_inq);
        backToLogin();
        // None of the refused requests recorded a transaction.
        assertTrue(State.transactions(0).isEmpty());
    }
}

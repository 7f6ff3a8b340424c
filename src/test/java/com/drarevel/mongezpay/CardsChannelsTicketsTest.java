/*
 * Drives the charge-card, beIN Sport and ticket-booking flows through the app's own screens. Each
 * test starts from a login as agent1 and the services menu, then checks what the backend's State
 * recorded, the agent's credit, and the receipt text or Bluetooth output. The private helpers
 * chain the screens: services opens Home, open taps a menu tile and then a provider card, and
 * cards, bein and ticket fill the enquiry screen and return the screen it leads to. The credit
 * assertions start from 5000 for agent 1, as AppTest's reset before each test leaves it.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.BookingTickets.TicketsCategory;
import com.drarevel.mongezpay.activities.BookingTickets.TicketsEnquiry;
import com.drarevel.mongezpay.activities.BookingTickets.TicketsPayment;
import com.drarevel.mongezpay.activities.Channels.BeinSportInquiry;
import com.drarevel.mongezpay.activities.Channels.BeinSportPay;
import com.drarevel.mongezpay.activities.Channels.ChanelCategory;
import com.drarevel.mongezpay.activities.ChargeCards.category_chargeCard;
import com.drarevel.mongezpay.activities.ChargeCards.charge_cards;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.Result;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.CardsRoutes;
import backend.State;

/** Charge cards, beIN Sport and ticket booking, from the services menu to the receipt. */
public class CardsChannelsTicketsTest extends AppTest {

    @Test
    public void vodafoneCardsArePaidByTypeAndPrinted() {
        // With the built-in printer, receipt lines collect in Printer.printed, which printedText
        // reads back after payment.
        useBuiltInPrinter();
        // Value position 1 and count position 1 pick the second entry of each spinner; the
        // trailing note says what they show.
        cards(services(), R.id.card_cards_vod, 1, 1);   // "10 EGP", two cards
        // The confirmation dialog is found by its yes button, and tapping it pays for both cards.
        click(dialog(R.id.yes), R.id.yes);
        next(Result.class);
        // Each card sold puts its own number on the receipt, so both must be there.
        assertTrue(printedText(), printedText().contains("444455556666") && printedText().contains("777788889999"));
        assertEquals(2, State.transactions(1).size());
        // Two cards at 10.5 credit each: 5000 - 21 = 4979.
        assertEquals(5000 - 2 * 10.5, State.agent("1").credit, 0.001);
        // Of the stock CardsRoutes keeps at position 1 under "10", one card is left after two were
        // sold.
        assertEquals(1, CardsRoutes.values("10").get(1).cards.size());
    }

    @Test
    public void orangeCardIsPrintedOnBluetoothAndShared() throws Exception {
        useBluetoothPrinter();
        // Sharing the card as a picture needs the storage permission on top of the Bluetooth ones
        // granted above.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        charge_cards cards = cards(services(), R.id.card_cards_orange, 0, 0);   // "10 EGP", one card
        click(dialog(R.id.yes), R.id.yes);
        // After payment a dialog offers print or share; its root view is kept so both buttons can
        // be tapped on it.
        View choose = dialog(R.id.share);
        click(choose, R.id.print);
        // Printing opens the paired-printer list, and this returns once PosprinterService has
        // received the receipt.
        pickBluetoothPrinter();
        // As on a device, Downloads lies in the external storage root (Robolectric keeps them
        // apart), and FileProvider's static cache of roots was made for the first test's dirs.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The share tap starts a chooser after the provider roots were rebuilt for the directory
        // just set.
        click(choose, R.id.share);
        Intent chooser;
        // Any screens started before the chooser are skipped until the chooser intent comes up.
        do chooser = shadowOf(app).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The file shared is carried by the Intent inside the chooser, and its stream extra is the
        // picture's content URI.
        String card = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // The URI must use the app's provider authority and end in the card's picture name, or the
        // failure shows it.
        assertTrue(card, card.startsWith("content://com.drarevel.mongezpay.provider/") && card.endsWith("/card202030304040.png"));
        // Handing RESULT_OK from the chooser back to the cards screen lets it go on to Result,
        // which the next line waits for.
        shadowOf(cards).receiveResult(chooser, Activity.RESULT_OK, null);
        next(Result.class);
        assertEquals("OR10-0001", State.transactions(1).get(0).extra.get("CardSerial"));
        // One orange card at 10.2 credit: 5000 - 10.2 = 4989.8.
        assertEquals(5000 - 10.2, State.agent("1").credit, 0.001);
        assertEquals(1, CardsRoutes.values("42").get(0).cards.size());
    }

    @Test
    public void beinSubscriptionIsPaidAndPrinted() {
        useBuiltInPrinter();
        BeinSportPay pay = bein(services(), "7001234567");
        // The pay screen shows the package from the inquiry answer before anything is paid.
        assertTrue(texts(pay.getWindow().getDecorView()).contains("Premium package"));
        click(pay, R.id.paybill);
        next(Result.class);
        // The receipt shows the bill of 350.0, while the credit falls by 355, so 5 is charged on
        // top of the bill.
        assertTrue(printedText(), printedText().contains("7001234567") && printedText().contains("350.0"));
        assertEquals("127", State.transactions(1).get(0).serviceId);
        assertEquals(5000 - 355, State.agent("1").credit, 0.001);
    }

    @Test
    public void ticketBookingIsPaidAndPrinted() {
        useBuiltInPrinter();
        Home home = services();
        TicketsPayment pay = ticket(home, R.id.cinemaCom, "CN1001");
        click(pay, R.id.pay_booking);
        next(Result.class);
        // The booking number and total 184.8 appear on the receipt, the same amount taken off the
        // credit below.
        assertTrue(printedText(), printedText().contains("CN1001") && printedText().contains("184.8"));
        assertEquals("240", State.transactions(1).get(0).serviceId);
        assertEquals(5000 - 184.8, State.agent("1").credit, 0.001);
        // Every other provider card's booking is enquired and paid the same way.
        String[][] others = {{"241", "EA3001"}, {"242", "AC3101"}, {"243", "AR3201"}, {"244", "NS3301"},
                {"245", "EH3401"}, {"246", "GB2001"}, {"543", "BB5401"}, {"597", "BB5901"}};
        // cards[i] pairs with others[i]: the service id expected for that provider and a booking
        // number the backend answers for.
        int[] cards = {R.id.egyptAir, R.id.airCairo, R.id.alarabiaAir, R.id.nesmaAir, R.id.e7gazly, R.id.goBus,
                R.id.blue_bus, R.id.otobeesy};
        // Each booking adds one transaction after the cinema one, so the i-th provider's lands at
        // index i + 1.
        for (int i = 0; i < cards.length; i++) {
            click(ticket(home, cards[i], others[i][1]), R.id.pay_booking);
            next(Result.class);
            assertEquals(others[i][0], State.transactions(1).get(i + 1).serviceId);
        }
    }

    @Test
    public void ticketPaidOverBluetoothCannotBePaidAgain() {
        useBluetoothPrinter();
        TicketsPayment pay = ticket(services(), R.id.cinemaCom, "CN1001");
        click(pay, R.id.pay_booking);
        waitForPrinterList();
        // While the Bluetooth printer list is open the pay button is already unclickable and only
        // one transaction exists, so a second tap cannot pay again.
        assertFalse(pay.findViewById(R.id.pay_booking).isClickable());
        assertEquals(1, State.transactions(1).size());
    }

    @Test
    public void emptyFieldsAreRefused() {
        Home home = services();
        // With the number left empty the inquiry is refused on the device with the fill-all toast,
        // before any request.
        click(open(home, R.string.channels, ChanelCategory.class, R.id.card_beinSport, BeinSportInquiry.class), R.id.show_res_Bein);
        assertEquals(string(R.string.fill_all_f), toast());
        click(open(home, R.string.tickets, TicketsCategory.class, R.id.cinemaCom, TicketsEnquiry.class), R.id.show_res);
        assertEquals(string(R.string.fill_all_f), toast());
    }

    @Test
    public void serverErrorsAreShown() {
        Home home = services();
        BeinSportInquiry bein = open(home, R.string.channels, ChanelCategory.class, R.id.card_beinSport, BeinSportInquiry.class);
        type(bein, R.id.phoneNum_Bein, "7000000000");
        click(bein, R.id.show_res_Bein);
        // The error text comes from the server's answer, so the test waits on the looper for that
        // toast.
        waitFor("no bill", () -> "No bill for this number".equals(toast()));
        // Clearing toasts keeps the next wait from matching the one just shown.
        ShadowToast.reset();
        TicketsEnquiry ticket = open(home, R.string.tickets, TicketsCategory.class, R.id.cinemaCom, TicketsEnquiry.class);
        type(ticket, R.id.txtNum, "CN9999");
        click(ticket, R.id.show_res);
        waitFor("no booking", () -> "No bill for this number".equals(toast()));
        // Count position 0 asks for one card of the sold-out value.
        cards(home, R.id.card_cards_orange, 1, 0);   // "25 EGP" is sold out
        waitFor("sold out", () -> "No cards left of this value".equals(toast()));
        // a card list that failed to load offers no value to ask for
        State.agent("1").off.add(42);
        // With 42 in agent 1's off set, the card list answers "Service not found", so the value
        // spinner stays empty.
        charge_cards none = open(home, R.string.Shipping_Cards, category_chargeCard.class, R.id.card_cards_orange, charge_cards.class);
        waitFor("no cards", () -> "Service not found".equals(toast()));
        click(none, R.id.btn_showDetails_cardCh);
        // Without a value, showing details is refused on the device, and no transaction is
        // recorded by any step.
        assertEquals(string(R.string.fill_all_f), toast());
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void tooLittleCreditStopsPayments() {
        Home home = services();
        // At 5.0 credit, below the 10.2 an orange card costs, the confirm dialog hides yes and
        // shows the not-enough-credit text, so it is found by its no button.
        State.agent("1").credit = 5.0;
        cards(home, R.id.card_cards_orange, 0, 0);
        View confirm = dialog(R.id.no);
        assertEquals(View.GONE, confirm.findViewById(R.id.yes).getVisibility());
        assertTrue(texts(confirm).contains(string(R.string.notenough_credit)));
        // The beIN pay screen hides its pay button at the same low credit.
        assertEquals(View.GONE, bein(home, "7001234567").findViewById(R.id.paybill).getVisibility());
        // 100 credit lets the GoBus enquiry reach the pay screen; dropping it to 50 before paying
        // makes the server refuse the payment with its own message.
        State.agent("1").credit = 100.0;
        TicketsPayment pay = ticket(home, R.id.goBus, "GB2001");
        State.agent("1").credit = 50.0;
        click(pay, R.id.pay_booking);
        waitFor("no credit", () -> "No enough credit".equals(toast()));
        assertTrue(State.transactions(0).isEmpty());
    }

    @Test
    public void anUnknownTokenSendsTheAgentToLogin() {
        Home home = services();
        TicketsPayment pay = ticket(home, R.id.cinemaCom, "CN1001");
        // Changing the token the server holds makes the app's stored one unknown, so each request
        // below must lead to Login.
        State.agent("1").token = "elsewhere";
        click(pay, R.id.pay_booking);
        next(Login.class);
        BeinSportInquiry bein = open(home, R.string.channels, ChanelCategory.class, R.id.card_beinSport, BeinSportInquiry.class);
        type(bein, R.id.phoneNum_Bein, "7001234567");
        click(bein, R.id.show_res_Bein);
        next(Login.class);
        open(home, R.string.Shipping_Cards, category_chargeCard.class, R.id.card_cards_vod, charge_cards.class);
        next(Login.class);
        // Being sent to Login also leaves "x" as the stored user token.
        assertEquals("x", pref("userinfo", "usertoken"));
        assertTrue(State.transactions(0).isEmpty());
    }

    /**
     * Logs in as agent1 and taps services; the returned Home holds the tile list the other helpers
     * click in.
     */
    private Home services() {
        click(login(), R.id.services);
        return next(Home.class);
    }

    /**
     * The tile is found by its label text; next checks that each started screen is the expected
     * class before building it.
     */
    private <T extends Activity> T open(Home home, int tile, Class<? extends Activity> category, int card, Class<T> screen) {
        clickRow((RecyclerView) home.findViewById(R.id.recycle_home), string(tile));
        click(next(category), card);
        return next(screen);
    }

    /** Opens a provider's cards, picks the value and count by position and asks for the invoice. */
    private charge_cards cards(Home home, int provider, int value, int count) {
        charge_cards cards = open(home, R.string.Shipping_Cards, category_chargeCard.class, provider, charge_cards.class);
        Spinner values = cards.findViewById(R.id.spinner_value_cardCh);
        // The value spinner gets its adapter only once the card list has loaded, so the selection
        // waits for it.
        waitFor("card values", () -> values.getAdapter() != null);
        values.setSelection(value);
        ((Spinner) cards.findViewById(R.id.spinnerNumCards)).setSelection(count);
        click(cards, R.id.btn_showDetails_cardCh);
        return cards;
    }

    /** The showing dialog that holds the given view, once it is shown. */
    private static View dialog(int id) {
        // A one-slot array lets the lambda hand the found view back out.
        View[] found = new View[1];
        waitFor("a dialog with " + id, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (found[0] = d.findViewById(id)) != null;
        });
        // The root view gives access to every button in the same dialog, not just the one searched
        // for.
        return found[0].getRootView();
    }

    private BeinSportPay bein(Home home, String number) {
        BeinSportInquiry inquiry = open(home, R.string.channels, ChanelCategory.class, R.id.card_beinSport, BeinSportInquiry.class);
        type(inquiry, R.id.phoneNum_Bein, number);
        click(inquiry, R.id.show_res_Bein);
        // The inquiry answer starts the pay screen, which next waits for and opens.
        return next(BeinSportPay.class);
    }

    private TicketsPayment ticket(Home home, int provider, String booking) {
        TicketsEnquiry enquiry = open(home, R.string.tickets, TicketsCategory.class, provider, TicketsEnquiry.class);
        type(enquiry, R.id.txtNum, booking);
        click(enquiry, R.id.show_res);
        // The enquiry answer starts TicketsPayment, holding the booking that the caller's pay tap
        // settles.
        return next(TicketsPayment.class);
    }
}

/*
 * Drives the app's login, main menu, services menu, settings, credit screen, update prompt and
 * push notifications through Robolectric, against the in-process backend whose State each test
 * reads and alters directly. Each test starts from a screen, clicks views by id and waits on
 * asynchronous answers with waitFor. It then checks the shared preferences, the started intents,
 * the dialogs or the backend records. Several tests change a backend value (credit, version,
 * token) between steps so that the next request sees the new value.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.Notification.DateBaseNotification;
import com.drarevel.mongezpay.Notification.FCMRegistrationService;
import com.drarevel.mongezpay.Notification.MyFCMService;
import com.drarevel.mongezpay.activities.CreditMain;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.activities.Notification.NotificationDescription;
import com.drarevel.mongezpay.activities.Notification.NotificationList;
import com.drarevel.mongezpay.activities.ReportMain;
import com.drarevel.mongezpay.activities.SettingMain;
import com.drarevel.mongezpay.activities.AirCharge.category_airCharge;
import com.drarevel.mongezpay.activities.SellerService.SellerServiceCategory;
import com.drarevel.mongezpay.model.Info;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

import backend.State;

/** Log in, the main menu, the services menu, settings, credit, app update and notifications. */
public class MainMenuTest extends AppTest {

    @Test
    public void loginStoresTheAgentAndOpensTheMainMenu() {
        // Logging in as the default agent stores user id 1, the backend's current token, the name
        // agent1 and the starting credit of 5000 as "5000.0" in the userinfo preferences.
        login();
        assertEquals("1", pref("userinfo", "userid"));
        assertEquals(State.agent("1").token, pref("userinfo", "usertoken"));
        assertEquals("agent1", pref("userinfo", "userName"));
        assertEquals("5000.0", pref("userinfo", "credit"));
        // Login must also start the push-registration service, whose intent is the next started
        // service the shadow application has recorded.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void pushRegistrationRunsToItsEndWithAndWithoutRefreshed() throws Exception {
        FCMRegistrationService service = Robolectric.buildService(FCMRegistrationService.class).create().get();
        // onHandleIntent is looked up by reflection and made accessible, so the test can call it
        // directly and synchronously, once without and once with the refreshed extra.
        Method work = FCMRegistrationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, FCMRegistrationService.class));
        // token_sent is set to true first, so the false read afterwards shows that the refreshed
        // run cleared it; the default of true in that read keeps a missing key from passing.
        app.getSharedPreferences("sharedToken", 0).edit().putBoolean("token_sent", true).commit();
        work.invoke(service, new Intent(app, FCMRegistrationService.class).putExtra("refreshed", true));
        assertFalse(app.getSharedPreferences("sharedToken", 0).getBoolean("token_sent", true));
        assertNull(pref("sharedToken", "token"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userName, "agent1");
        type(login, R.id.password, "9999");
        click(login, R.id.login);
        // The toast carries the server's text, and no activity may start after a refused login.
        waitFor("the message", () -> "Wrong user name or password".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainMenuRefreshesCreditPrivilegesAndSupportNumber() {
        MainHome home = login();
        // Credit is changed on the backend after login, so the new MainHome's refresh must
        // overwrite the stored "5000.0" with "4321.5".
        State.agent("1").credit = 4321.5;
        Robolectric.buildActivity(MainHome.class).setup();
        waitFor("credit", () -> "4321.5".equals(pref("userinfo", "credit")));
        waitFor("privileges", () -> privileges() != null);
        assertTrue(privileges().contains("7true"));
        // The support number the backend holds must end up in the static Info.Phone.
        waitFor("support number", () -> State.data().supportNumber.equals(Info.Phone));
        // The first menu must still be open after the second MainHome has been set up.
        assertFalse(home.isFinishing());
    }

    @Test
    public void eachMainMenuCardOpensItsScreen() {
        MainHome home = login();
        // The two arrays are paired by index: each card id must stay at the same position as the
        // screen class it opens.
        int[] cards = {R.id.services, R.id.reports, R.id.settings, R.id.yourCredit, R.id.resellerServices, R.id.notifications};
        Class<?>[] screens = {Home.class, ReportMain.class, SettingMain.class, CreditMain.class,
                SellerServiceCategory.class, NotificationList.class};
        for (int i = 0; i < cards.length; i++) {
            // Cleared before each click so that getNextStartedActivity returns this card's intent
            // and not one left over from an earlier click.
            clearStarted();
            click(home, cards[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        click(home, R.id.exit);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exit both opens Login and overwrites the stored token with "x", the same value the
        // logout tests check.
        assertEquals("x", pref("userinfo", "usertoken"));
    }

    @Test
    public void servicesMenuShowsTheAllowedCategoriesAndOpensThem() {
        // For agent2 the services list shows the shipping-cards tile but no air-charging tile.
        MainHome main = login("agent2", "5678");
        click(main, R.id.services);
        Home home = next(Home.class);
        RecyclerView list = home.findViewById(R.id.recycle_home);
        // Laid out 20000 pixels tall so that the RecyclerView binds every row, not only those that
        // fit on a screen, before texts reads them.
        list.layout(0, 0, 1080, 20000);
        String tiles = texts(list);
        assertFalse(tiles.contains(string(R.string.Air_charging)));
        assertTrue(tiles.contains(string(R.string.Shipping_Cards)));

        click(main, R.id.exit);
        MainHome first = login();
        // The menu is opened only once agent1's privileges have been stored with the entry the
        // refresh test also expects.
        waitFor("privileges", () -> privileges().contains("7true"));
        click(first, R.id.services);
        home = next(Home.class);
        RecyclerView all = home.findViewById(R.id.recycle_home);
        all.layout(0, 0, 1080, 20000);
        // Every tile must start some activity; the tile text is the assertion message, so a
        // failure names the tile.
        for (String tile : texts(all).split("\n")) {
            clearStarted();
            clickRow(all, tile);
            assertNotNull(tile, shadowOf(app).getNextStartedActivity());
        }
        // The air-charging tile in particular must open category_airCharge.
        clickRow(all, string(R.string.Air_charging));
        next(category_airCharge.class);
    }

    @Test
    public void settingsChooseTheLanguageAndThePrinter() {
        click(login(), R.id.settings);
        SettingMain settings = next(SettingMain.class);
        // Each choice is written to preferences at once and checked without waiting.
        click(settings, R.id.radio_bluetooth);
        assertEquals("bluetooth", pref("printer_shared", "printerType"));
        click(settings, R.id.radio_english);
        assertEquals("en", pref("lang", "key_lang"));
        // Choosing English brings up a new SettingMain, which next has to find.
        next(SettingMain.class);
    }

    @Test
    public void creditScreenShowsAndRefreshesTheCredit() {
        click(login(), R.id.yourCredit);
        CreditMain credit = next(CreditMain.class);
        TextView shown = credit.findViewById(R.id.Credit);
        // The credit screen first shows the stored 5000.0; after the backend value changes,
        // refresh must fetch and show 12.0.
        waitFor("credit", () -> "5000.0".equals(shown.getText().toString()));
        State.agent("1").credit = 12.0;
        click(credit, R.id.refresh);
        waitFor("refreshed credit", () -> "12.0".equals(shown.getText().toString()));
    }

    @Test
    public void unknownTokenOrOutdatedVersionLogsOut() {
        // a token that a later log-in elsewhere replaced
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("usertoken", "replaced-token").putString("userid", "1").apply();
        // A MainHome opened with a token the backend does not know sends the agent to Login and
        // stores "x" as the token.
        Robolectric.buildActivity(MainHome.class).setup();
        nextIntent(Login.class);
        assertEquals("x", pref("userinfo", "usertoken"));

        // With the backend version set to "2", the menu shows an update AlertDialog after login.
        State.data().version = "2";
        login();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button declines the update: Login opens with the extra keyVersion set to
        // "update".
        Intent login = nextIntent(Login.class);
        assertEquals("update", login.getStringExtra("keyVersion"));
    }

    @Test
    public void appUpdateDownloadsTheApkAndHandsItOnToInstall() {
        // The write permission is granted before the download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        State.data().version = "2";
        login();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Cleared so that the install intent is the first activity started after the positive
        // button.
        clearStarted();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One-element array, because the lambda cannot assign a local; it keeps the polled intent.
        Intent[] started = new Intent[1];
        waitFor("install", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent install = started[0];
        // The install intent views the file with the APK MIME type, and the downloaded app.apk in
        // the app's external Downloads folder must not be empty.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void notificationsAreStoredShownListedAndOpened() {
        MainHome main = login();
        MyFCMService service = Robolectric.setupService(MyFCMService.class);
        // The push data's message field is JSON with Address and Description; the service must
        // store it and post one system notification.
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("message",
                "{\"Address\":\"Offer\",\"Description\":\"Double points today\"}").build());
        // The local notification database keeps the push under user id "1", the logged-in agent.
        assertEquals("Offer", new DateBaseNotification(app).getNotifications("1").get(0).getAddress());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // A second push's tap opens its own text, not the first one's.
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("message",
                "{\"Address\":\"Eid offer\",\"Description\":\"Free transfers\"}").build());
        // The saved intent inside the notification's content intent is what a tap would open.
        Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Eid offer", tap.getStringExtra("titleNotification"));

        // The list shows the backend's notifications, so the row clicked carries the backend's
        // first title, and the description screen must show that same title.
        click(main, R.id.notifications);
        NotificationList list = next(NotificationList.class);
        RecyclerView rows = list.findViewById(R.id.recycleNotification);
        waitFor("notifications", () -> rows.getAdapter() != null);
        String first = State.data().notifications.get(0).title;
        clickRow(rows, first);
        NotificationDescription description = next(NotificationDescription.class);
        assertEquals(first, ((TextView) description.findViewById(R.id.titleNotification)).getText().toString());
        assertNotNull(description);
    }
}

package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;
import com.drarevel.mongezpay.printer_type2.Printer;

import net.posprinter.service.PosprinterService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Shared steps of the app's tests: the backend stand-in runs for every test with fresh data, and
 * a test walks the screens the way an agent does, following each started intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
        Printer.printed.clear();
        PosprinterService.sent.clear();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Settings' built-in printer choice, which payment screens read. */
    protected void useBuiltInPrinter() {
        app.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit().putString("printerType", "wireless").apply();
    }

    /** Settings' Bluetooth printer choice, with one paired printer and the printer SDK's service. */
    protected void useBluetoothPrinter() {
        app.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit().putString("printerType", "bluetooth").apply();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("POS80");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
    }

    /** Waits for PrinterUtils' list of paired printers to show. */
    protected static void waitForPrinterList() {
        waitFor("the printer list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView1) != null);
    }

    /** Taps the paired printer in PrinterUtils' device list and waits for the receipt to go out. */
    protected void pickBluetoothPrinter() {
        Dialog list = ShadowDialog.getLatestDialog();
        ListView bonded = list.findViewById(R.id.listView1);
        shadowOf(bonded).performItemClick(0);
        waitFor("the Bluetooth receipt", () -> !PosprinterService.sent.isEmpty());
    }

    /** The built-in printer's text lines, one per line. */
    protected static String printedText() {
        StringBuilder out = new StringBuilder();
        synchronized (Printer.printed) {
            for (Printer.Line line : Printer.printed) {
                if (line.text != null) {
                    out.append(line.text).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds; Volley answers arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts, checks it is the expected one, and opens it. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Skips started screens until the expected one, for flows that start helpers on the way. */
    protected Intent nextIntent(Class<?> screen) {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }

    protected void clearStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    /** Logs in through the launcher and returns the main menu it opens. */
    protected MainHome login(String name, String password) {
        clearStarted();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userName, name);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // a screen left before may still log out on a late answer: skip to the main menu
        Intent menu = nextIntent(MainHome.class);
        // the menu fetches the credit and privileges itself; a test may change the token only after
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().remove("credit").commit();
        app.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).edit().clear().commit();
        MainHome home = Robolectric.buildActivity(MainHome.class, menu).setup().get();
        waitFor("the menu's credit and privileges", () -> pref("userinfo", "credit") != null && privileges() != null);
        return home;
    }

    protected MainHome login() {
        return login("agent1", "1234");
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row that shows the given text. */
    protected static void clickRow(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                View target = findClickable(row);
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + text + " in " + texts(list));
    }

    private static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view;
    }

    /** All visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether a wait spinner (the app's ProgressDialog) of this screen is still showing. */
    protected static boolean waitSpinnerShown(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ViewGroup content = d.findViewById(android.R.id.content);
            if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen && content.getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected String pref(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /** The privileges the main menu stored, or null before its answer. */
    protected Set<String> privileges() {
        return app.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).getStringSet("arr_priviliage", null);
    }
}

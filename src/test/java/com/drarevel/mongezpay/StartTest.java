package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.drarevel.mongezpay.activities.Login;
import com.drarevel.mongezpay.activities.MainHome;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher and the main menu open and show what an agent needs. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsItsFields() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.userName).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void loginWithAnEmptyFieldStaysWithAMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userName, "agent1");
        click(login, R.id.login);
        assertEquals(string(R.string.fill_all_f), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void mainMenuOpensWithAStoredLogin() {
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("usertoken", "seed-token-1").putString("userid", "1").apply();
        MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
        for (int id : new int[]{R.id.services, R.id.reports, R.id.settings, R.id.yourCredit, R.id.exit,
                R.id.resellerServices, R.id.updateApp, R.id.notifications}) {
            assertTrue(home.findViewById(id).isShown());
        }
        waitFor("credit", () -> "5000.0".equals(pref("userinfo", "credit")));
    }
}

/*
 * Opens Login, types only the user name and taps login. It then checks that the fill-all-fields
 * message is toasted, that no other activity was started and that Login is not finishing.
 */
package com.drarevel.mongezpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.drarevel.mongezpay.activities.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher keeps an agent with an empty field on it. */
public class StartTest extends AppTest {

    @Test
    public void loginWithAnEmptyFieldStaysWithAMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.userName, "agent1");
        click(login, R.id.login);
        assertEquals(string(R.string.fill_all_f), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}

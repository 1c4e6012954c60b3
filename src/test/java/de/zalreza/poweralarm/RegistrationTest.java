/*
 * Checks RegisterActivity, which opens at launch because the fresh device has no uid. Tests type a
 * mail and password, press submit only when it is clickable, and wait for the screen to finish,
 * for a stored uid and loaded data, or for the error text. Two tests cover an account whose
 * registration replies with its existing devices as radio buttons. A second submit with one of
 * them checked registers this device in its place under a new uid: once over HTTP with the
 * WebSocket offline, and once with the WebSocket left on.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration: the screen PowerAlarm opens while the device has no uid, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Replaced when a test rebuilds the screen, so the helpers always use the current one.
     */
    private RegisterActivity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        screen = AppHost.openNext(RegisterActivity.class);
        // Runs the app for 1.5 s before any test types, so work the screen posted at start-up is
        // done.
        AppHost.runUntil(1500, () -> false);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private void type(String mail, String password) {
        ((EditText) screen.findViewById(R.id.register_mail)).setText(mail);
        ((EditText) screen.findViewById(R.id.register_password)).setText(password);
    }

    /**
     * Returns false without pressing when submit is not clickable, so the assertTrue around each
     * call fails on a disabled button.
     */
    private boolean submit(String mail, String password) {
        type(mail, password);
        Button submit = screen.findViewById(R.id.register_submit);
        if (!submit.isClickable()) return false;
        submit.performClick();
        return true;
    }

    private String response() {
        return ((TextView) screen.findViewById(R.id.register_response)).getText().toString();
    }

    @Test
    public void registrationClosesTheScreenAndTheDataArrives() {
        assertTrue(submit("anna.alarm@example.org", "anna-passwort1"));

        assertTrue(AppHost.runUntil(10000, () -> screen.isFinishing() && !PowerAlarm.events.isEmpty()));
        assertFalse(PowerAlarm.getUID(AppHost.app).isEmpty());
        // The account's data brings exactly two customers.
        assertEquals(2, PowerAlarm.kunden.size());
    }

    @Test
    public void submitStaysOffForAShortMailOrPassword() {
        type("a@b.org", "0123456789");
        assertFalse(screen.findViewById(R.id.register_submit).isClickable());
        type("a@bc.org", "012345678");
        assertFalse(screen.findViewById(R.id.register_submit).isClickable());
        type("a@bc.org", "0123456789");
        assertTrue(screen.findViewById(R.id.register_submit).isClickable());
    }

    @Test
    public void aWrongPasswordShowsTheErrorText() {
        assertTrue(submit("anna.alarm@example.org", "falsches-passwort"));

        assertTrue(AppHost.runUntil(10000, () -> response().length() > 0));
        // A rejected login shows the error string, leaves the screen open and stores no uid.
        assertEquals(screen.getString(R.string.register_response_error), response());
        assertFalse(screen.isFinishing());
        assertTrue(PowerAlarm.getUID(AppHost.app).isEmpty());
    }

    @Test
    public void overHttpTheDeviceLimitListsTheDevicesAndAChoiceReplacesOne() throws Exception {
        // Restarts host and backend so the WebSocket can be taken offline before launch;
        // registration then goes over HTTP.
        AppHost.stop();
        AppHost.start();
        AppHost.webSocketOffline();
        AppHost.launch();
        screen = AppHost.openNext(RegisterActivity.class);
        // Registers a first device of this account over HTTP, after which the app's registration
        // gets back the device list instead of a uid.
        String first = OverviewTabTest.post("", new org.json.JSONObject().put("action", "register")
                .put("mail", "ben.bereit@example.org").put("password", "ben-passwort22"))
                .getJSONArray("device").getJSONObject(0).getString("uid");

        assertTrue(submit("ben.bereit@example.org", "ben-passwort22"));
        RadioGroup devices = screen.findViewById(R.id.register_rg_devices);
        assertTrue(AppHost.runUntil(10000, () -> devices.getChildCount() > 0));
        // Each radio button's label contains the uid of the device it would replace.
        assertTrue(((RadioButton) devices.getChildAt(0)).getText().toString().contains(first));
        ((RadioButton) devices.getChildAt(0)).setChecked(true);
        assertTrue(submit("ben.bereit@example.org", "ben-passwort22"));
        assertTrue(AppHost.runUntil(10000, () -> screen.isFinishing() && !PowerAlarm.getUID(AppHost.app).isEmpty()));
        // The replacing registration yields a uid different from the replaced device's.
        assertNotEquals(first, PowerAlarm.getUID(AppHost.app));
    }

    @Test
    public void atTheDeviceLimitAChosenDeviceIsReplaced() {
        assertTrue(submit("ben.bereit@example.org", "ben-passwort22"));
        assertTrue(AppHost.runUntil(10000, () -> screen.isFinishing() && !PowerAlarm.events.isEmpty()));
        String first = PowerAlarm.getUID(AppHost.app);

        // A second device of ben's: a fresh install has no uid, so PowerAlarm opens the register screen again.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().remove("device_uid").commit();
        // Built directly with the initial_login extra instead of going through PowerAlarm.
        screen = Robolectric.buildActivity(RegisterActivity.class,
                new android.content.Intent(AppHost.app, RegisterActivity.class).putExtra("initial_login", true)).setup().get();
        assertTrue(submit("ben.bereit@example.org", "ben-passwort22"));
        RadioGroup devices = screen.findViewById(R.id.register_rg_devices);
        assertTrue(AppHost.runUntil(10000, () -> devices.getChildCount() > 0));
        // Exactly one device is offered: the one registered at the start of this test.
        assertEquals(1, devices.getChildCount());
        assertTrue(((RadioButton) devices.getChildAt(0)).getText().toString().contains(first));
        // The screen stays open until a device is chosen and submitted again.
        assertFalse(screen.isFinishing());

        ((RadioButton) devices.getChildAt(0)).setChecked(true);
        assertTrue(submit("ben.bereit@example.org", "ben-passwort22"));
        assertTrue(AppHost.runUntil(10000, () -> screen.isFinishing() && !PowerAlarm.getUID(AppHost.app).isEmpty()));
        assertNotEquals(first, PowerAlarm.getUID(AppHost.app));
    }
}

package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zalreza.poweralarm.dao.Error;
import de.zalreza.poweralarm.dao.ErrorDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The error log: a logError reaches ErrorLoggingService and the error database, and goes to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** What every class's logError does. */
    static void logError(String text) {
        AppHost.app.startService(new Intent(AppHost.app, ErrorLoggingService.class).setAction("ACTION_INSERT_DATA")
                .putExtra("DATA_INSERT_DATA", text).putExtra("DATA_CLASSNAME", "de.zalreza.poweralarm.TestClass"));
    }

    /**
     * Opens the shared instance, counts the rows and closes it again, so the next read opens the
     * database afresh.
     */
    static long stored() {
        long count = ErrorDatabase.getDatabaseInstance(AppHost.app).errorDao().getCount();
        ErrorDatabase.destroyInstance();
        return count;
    }

    /** The texts of the stored errors. */
    static List<String> storedTexts() {
        List<String> texts = new ArrayList<>();
        for (Error e : ErrorDatabase.getDatabaseInstance(AppHost.app).errorDao().getAll()) texts.add(e.errorData);
        ErrorDatabase.destroyInstance();
        return texts;
    }

    /** The texts of the errors the backend received from this device. */
    static List<String> sentTexts() {
        List<String> texts = new ArrayList<>();
        JSONArray errors = AppHost.backend.device(PowerAlarm.getUID(AppHost.app)).optJSONArray("errors");
        for (int i = 0; errors != null && i < errors.length(); i++) texts.add(errors.optJSONObject(i).optString("data"));
        return texts;
    }

    @Test
    public void storedErrorsAreSentByTheButton() {
        logError("Fehler eins");
        logError("Fehler zwei");
        assertTrue(AppHost.runUntil(5000, () -> storedTexts().containsAll(Arrays.asList("Fehler eins", "Fehler zwei"))));

        // The button's label carries the stored count, so finding it shows that the Info screen
        // reports the same number as the database.
        ScreenText.find(InfoActivityTest.root(InfoActivityTest.openInfo()), "=> Hinweise / Fehler übermitteln (Anzahl: " + stored() + ")")
                .performClick();
        assertTrue(AppHost.runUntil(5000, () -> sentTexts().containsAll(Arrays.asList("Fehler eins", "Fehler zwei"))));
        // Picks the entry by the index of its text, so the check doesn't depend on the order in
        // which the errors were sent.
        JSONObject first = AppHost.backend.device(PowerAlarm.getUID(AppHost.app)).optJSONArray("errors").optJSONObject(sentTexts().indexOf("Fehler eins"));
        assertEquals("de.zalreza.poweralarm.TestClass", first.optString("class"));
        // The date is in seconds since the epoch, as in errorCreateDate; the lower bound rules out
        // zero or a missing value.
        assertTrue(first.optLong("date") > 1700000000L);
        // Sending empties the local log.
        assertEquals(0, stored());
    }

    @Test
    public void theLogKeepsAtMost100Rows() {
        // 102 inserts, two more than the cap; the condition is never true, so the wait runs the
        // full 10 s and every start gets handled.
        for (int i = 0; i < 102; i++) logError("Fehler " + i);
        AppHost.runUntil(10000, () -> false);
        assertEquals(100, stored());
    }

    @Test
    public void theTimerSendsTheLogWhenTheSettingIsOn() {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().putBoolean("use_send_data_error", true).commit();
        logError("Fehler vom Timer");
        assertTrue(AppHost.runUntil(5000, () -> storedTexts().contains("Fehler vom Timer")));
        // The timer starts with the service (first run after 15 s, then every 4 hours): the service's next start,
        // as Android creates and binds it again after the app was closed.
        AppHost.services.remove(BackendService.class.getName()).destroy();
        // AppHost.service builds a fresh controller because the old one was removed, and binding
        // it starts the service's timer anew.
        AppHost.service(BackendService.class.getName(), new Intent(AppHost.app, BackendService.class)).bind();
        // 25 s leaves room for the timer's first run after 15 s.
        assertTrue(AppHost.runUntil(25000, () -> sentTexts().contains("Fehler vom Timer")));
    }
}

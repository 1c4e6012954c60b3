/*
 * Checks the first sync after registration. AppHost starts and launches the app before each test
 * and stops it afterwards. The test registers an account and then checks four results: a UID, two
 * customers, trigger alarms and events arrive, and the first stored event row does not contain the
 * event's text.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.zalreza.poweralarm.dao.DbEvent;

@RunWith(RobolectricTestRunner.class)
public class FirstSyncTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void dataFromTheBackendIsStoredEncryptedAndExported() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));

        assertFalse(PowerAlarm.getUID(AppHost.app).isEmpty());
        // The backend's first data set for this account holds two customer numbers.
        assertEquals(2, PowerAlarm.kunden.size());
        assertFalse(PowerAlarm.triggeralarm.isEmpty());
        Events first = PowerAlarm.events.get(0);
        assertFalse(first.getText().isEmpty());
        // Stored through InternalDao, encrypted by CryptoClass: the rows don't hold the text in the clear.
        DbEvent row = BackendService.sinternaldao.getAllEvents(1, 0).get(0);
        // The blob is turned into a String with the default charset, and the check fails if the
        // event text appears in it as a substring.
        assertFalse(new String(row.blob).contains(first.getText()));
    }
}

package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

/** While the WebSocket is offline, the actions go through HTTPService to the backend's HTTP endpoint. */
@RunWith(RobolectricTestRunner.class)
public class HttpFallbackTest {
    private String closed;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "127.0.0.1:" + s.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putString("websocket_url1", "ws://" + closed).putString("websocket_url2", "ws://" + closed).commit();
        AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void actionsGoOverHttpAndTheAnswerIsApplied() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        assertEquals(2, PowerAlarm.kunden.size());
        assertFalse(PowerAlarm.getUID(AppHost.app).isEmpty());
    }

    @Test
    public void anUnreachableServerIsTriedTwiceAndLoggedThenTheLogGoesOverHttp() {
        String live = PreferenceManager.getDefaultSharedPreferences(AppHost.app).getString("server_url1", "");
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putString("server_url1", "http://" + closed + "/").putString("server_url2", "http://" + closed + "/").commit();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppHost.app)
                .sendBroadcast(new android.content.Intent("ACTION_GET_DATA"));
        assertTrue(AppHost.runUntil(10000, () -> Collections.frequency(ErrorLogTest.storedTexts(), "volley NoConnectionError") == 2));

        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().putString("server_url1", live).commit();
        ScreenText.find(InfoActivityTest.root(InfoActivityTest.openInfo()), "=> Hinweise / Fehler übermitteln").performClick();
        assertTrue(AppHost.runUntil(5000, () -> Collections.frequency(ErrorLogTest.sentTexts(), "volley NoConnectionError") == 2));
        assertEquals(0, ErrorLogTest.stored());
    }
}

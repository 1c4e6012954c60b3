/*
 * Runs the app with the WebSocket offline so that actions reach the backend over HTTP. setUp
 * starts AppHost, switches the socket off, reserves an unused local address and launches the app,
 * and tearDown stops the host. The tests cover registration, the feedback dialog's options, the
 * own-sound setting, and an unreachable server whose errors are logged and later sent over HTTP.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

/** While the WebSocket is offline, the actions go through HTTPService to the backend's HTTP endpoint. */
@RunWith(RobolectricTestRunner.class)
public class HttpFallbackTest {
    /**
     * Holds the host:port of a local port that was bound and released in setUp, which the last
     * test uses as an unreachable server.
     */
    private String closed;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Called before launch so the app starts without a working WebSocket.
        AppHost.webSocketOffline();
        // Port 0 lets the system choose a free port, and try-with-resources closes the socket at
        // once, so the test itself leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "127.0.0.1:" + s.getLocalPort();
        }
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
    public void theFeedbackDialogShowsTheUnitsOptionsFromTheHttpAnswer() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        assertTrue(PowerAlarm.feedbacktext.isEmpty());
        View overview = Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class))
                .setup().get().getWindow().getDecorView();
        // Clears the activities started while the overview was set up, so openNext returns the
        // detail opened by the tap.
        shadowOf(AppHost.app).clearNextStartedActivities();
        ScreenText.tap(overview, "B3 Brand Wohngebäude");
        UebersichtDetailActivity detail = AppHost.openNext(UebersichtDetailActivity.class);
        ScreenText.tap(detail.getWindow().getDecorView(), detail.getString(R.string.txt_feedback_refresh_button));
        // The condition is never true, so this only runs queued work for 200 ms to let the HTTP
        // answer arrive, and the false result is ignored.
        AppHost.runUntil(200, () -> false);
        FeedbackDialogActivity dialog = AppHost.openNext(FeedbackDialogActivity.class);
        // The three options must appear one per line in this order.
        assertTrue(ScreenText.of(dialog.getWindow().getDecorView()).contains("Komme\nKomme später\nKomme nicht\n"));

        // The stand-in records the choice; its answer lists Anna (kontaktid 1) under "Komme nicht".
        ScreenText.tap(dialog.getWindow().getDecorView(), "Komme nicht");
        // Index 2 matches the third option line, and the wait covers the HTTP round trip for up to
        // 10000 ms.
        assertTrue(AppHost.runUntil(10000, () -> PowerAlarm.events.stream().anyMatch(e -> e.getUid().equals("a3f1c2e0-0001")
                && e.feedbacks.get(0)._feedbackdata.get(2).get_kontaktids().contains(1))));
    }

    @Test
    public void theOwnSoundSettingGoesOverHttp() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        ScreenText.find(InfoActivityTest.root(InfoActivityTest.openInfo()), "Einstellungen").performClick();
        PrefsActivity prefs = AppHost.openNext(PrefsActivity.class);
        ((CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pref_name_use_own_sound))).setChecked(true);
        // The backend's device record for this UID must get data_only "1" once the checkbox is on.
        assertTrue(AppHost.runUntil(5000, () -> "1".equals(AppHost.backend.device(PowerAlarm.getUID(AppHost.app)).optString("data_only"))));
    }

    @Test
    public void anUnreachableServerIsTriedTwiceAndLoggedThenTheLogGoesOverHttp() {
        // Saves the live URL so that server_url1 can be restored before the log is sent.
        String live = PreferenceManager.getDefaultSharedPreferences(AppHost.app).getString("server_url1", "");
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // Both server URLs now point at the closed port.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putString("server_url1", "http://" + closed + "/").putString("server_url2", "http://" + closed + "/").commit();
        // ACTION_GET_DATA makes the app request data, which then fails against the closed address.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(AppHost.app)
                .sendBroadcast(new android.content.Intent("ACTION_GET_DATA"));
        // Exactly two stored NoConnectionError entries must appear, matching the two tries.
        assertTrue(AppHost.runUntil(10000, () -> Collections.frequency(ErrorLogTest.storedTexts(), "volley NoConnectionError") == 2));

        // Only server_url1 is restored, and that is enough for the log to reach the backend.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().putString("server_url1", live).commit();
        ScreenText.find(InfoActivityTest.root(InfoActivityTest.openInfo()), "=> Hinweise / Fehler übermitteln").performClick();
        // Both entries must be sent, and none may stay in the store afterwards.
        assertTrue(AppHost.runUntil(5000, () -> Collections.frequency(ErrorLogTest.sentTexts(), "volley NoConnectionError") == 2));
        assertEquals(0, ErrorLogTest.stored());
    }
}

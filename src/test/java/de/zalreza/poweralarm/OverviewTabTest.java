/*
 * Checks the overview screen after the app registers: its text must list alarms, status buttons,
 * the status overview, a system message and feedback counts, and taps must start the detail,
 * status and map screens. A second test has another device of the same account trigger three
 * alarms over HTTP. It then calls the swipe-refresh listener directly and loads older entries
 * through the more-entries row, counting PowerAlarm.events after each step. Only the overview
 * activity's decor view is kept, and ScreenText reads and taps within it.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.zalreza.poweralarm.hms.HMSMapsActivity;

/** The overview tab (UebersichtActivity) after registration, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTabTest {
    private View screen;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // The user's setting that shows the feedback bars on the overview.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putBoolean("show_feedbacks_always_on_overview", true).commit();
        // Robolectric's TabHost doesn't start a tab's content: open the overview as the TabHost would.
        screen = Robolectric.buildActivity(UebersichtActivity.class, new Intent(AppHost.app, UebersichtActivity.class))
                .setup().get().getWindow().getDecorView();
        // Drops the activities started during launch and registration, so started() and
        // getNextStartedActivity see only what the test's taps start.
        shadowOf(AppHost.app).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /**
     * Pops the next started activity and returns its class name, or null when nothing was started.
     */
    private static String started() {
        Intent next = shadowOf(AppHost.app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTheAlarmsAndStatusAndOpensTheirScreens() {
        String text = ScreenText.of(screen);
        assertTrue(text, text.contains("B3 Brand Wohngebäude, Personen vermisst"));
        assertTrue(text, text.contains("Vermisste Person, Flächensuche"));
        // Status 1 must be followed directly by Status 2 in the screen text.
        assertTrue(text, text.contains("Status 1\nStatus 2\n"));
        assertTrue(text, text.contains("Status-Übersicht 4711 Feuerwehr Musterstadt"));
        assertTrue(text, text.contains("Die Aktivierung war erfolgreich."));
        // Each feedback label follows its count: 1 coming, 0 coming later, 1 not coming.
        assertTrue(text, text.contains("1\nKomme\n0\nKomme später\n1\nKomme nicht\n"));

        ScreenText.tap(screen, "B3 Brand Wohngebäude");
        Intent detail = shadowOf(AppHost.app).getNextStartedActivity();
        assertEquals(UebersichtDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the event's index into PowerAlarm.events as a string extra,
        // and that index must point at the tapped alarm.
        assertEquals("B3 Brand Wohngebäude, Personen vermisst",
                PowerAlarm.events.get(Integer.parseInt(detail.getStringExtra("id"))).getText());
        ScreenText.tap(screen, "Status 1");
        assertEquals(StatusActivity.class.getName(), started());
        // Tapping the alarm's address line opens the map screen.
        ScreenText.tap(screen, "10178 Musterstadt");
        assertEquals(HMSMapsActivity.class.getName(), started());
    }

    @Test
    public void aPullFetchesNewAlarmsAndOlderOnesLoadFromTheDatabase() throws Exception {
        // Anna's second device triggers three alarms.
        String other = post("", new JSONObject().put("action", "register")
                .put("mail", "anna.alarm@example.org").put("password", "anna-passwort1"))
                .getJSONArray("device").getJSONObject(0).getString("uid");
        for (int i = 1; i <= 3; i++) {
            post(other, new JSONObject().put("action", "triggeralarm").put("kdnr", "4711").put("kuerzel", "VA").put("text", "Probealarm " + i));
        }

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of simulating a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(AppHost.runUntil(10000, () -> ScreenText.of(screen).contains("Probealarm 3")));
        // After the pull the app must hold exactly five events, among them the three new alarms.
        assertEquals(5, PowerAlarm.events.size());

        ScreenText.tap(screen, "weitere Meldungen anzeigen");
        assertTrue(AppHost.runUntil(5000, () -> ScreenText.of(screen).contains("Vermisste Person, Flächensuche")));
        // Loading older entries adds exactly one event and shows the older alarm's text.
        assertEquals(6, PowerAlarm.events.size());
    }

    /** One request of another device to the stand-in's HTTP endpoint. */
    static JSONObject post(String uid, JSONObject action) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend.getHttpUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("device", new JSONObject().put("uid", uid))
                    .put("actions", new org.json.JSONArray().put(action)).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

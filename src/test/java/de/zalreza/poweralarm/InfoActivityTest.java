/*
 * Exercises the information tab after a full start: setUp starts and launches AppHost and
 * registers an account, and tearDown stops it. openInfo builds InfoActivity and clears the
 * started-activity queue, so each test sees only the activities its own clicks start. root returns
 * the table layout that ScreenText searches. deliverHmsToken hands a token to HMSMessagingService,
 * and the ID-2 row and the test-push buttons depend on that token. Results are checked through
 * screen text, started intents, dialogs, the backend record, the internal DAO and static
 * PowerAlarm state.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableRow;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.huawei.hms.push.HmsMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.hms.HMSMessagingService;

/** The information tab: its rows, the kdnr swipe, the test pushes, "Datenbank leeren" and the screen buttons. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * The token is longer than 20 characters because the ID-2 row shows only its first 20
     * characters followed by dots.
     */
    static final String TOKEN = "hms-token-0123456789abcdefghijklmnopqrstuvwxyz";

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

    /** Opens the tab's activity as the TabHost would. */
    static InfoActivity openInfo() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, new Intent(AppHost.app, InfoActivity.class)).setup().get();
        // Clears whatever was started while the tab was built, so the next started activity is the
        // one a click opens.
        shadowOf(AppHost.app).clearNextStartedActivities();
        return info;
    }

    static View root(InfoActivity info) {
        return info.findViewById(R.id.info_tableLayout);
    }

    /** A new token, as the HMS platform hands it to the app's messaging service. */
    static void deliverHmsToken(String token) {
        AppHost.app.startService(new Intent(AppHost.app, HMSMessagingService.class)
                .setAction(HmsMessageService.ACTION_NEW_TOKEN).putExtra("token", token));
        // Called right after startService so the token is handled before the caller reads it.
        AppHost.handOnServices();
    }

    @Test
    public void rowsAndScreenButtons() {
        // The token comes first so the ID-2 row has something to show.
        deliverHmsToken(TOKEN);
        InfoActivity info = openInfo();
        View root = root(info);
        assertNotNull(ScreenText.find(root, "Version: 2.0  (7)   Huawei Edition"));
        // Both IDs are cut to their first 20 characters plus three dots.
        assertNotNull(ScreenText.find(root, "ID-1: " + PowerAlarm.getUID(AppHost.app).substring(0, 20) + "..."));
        assertNotNull(ScreenText.find(root, "ID-2: " + TOKEN.substring(0, 20) + "..."));
        assertNotNull(ScreenText.find(root, "Daten vom: " + PowerAlarm.lastData));
        assertNotNull(ScreenText.find(root, "GPS"));
        assertNotNull(ScreenText.find(root, "Kundennummer: 4711"));
        assertNotNull(ScreenText.find(root, "Kundennummer: 4712"));

        ScreenText.find(root, "Einstellungen").performClick();
        assertNotNull(AppHost.openNext(PrefsActivity.class));
        ScreenText.find(root, "Impressum").performClick();
        assertNotNull(AppHost.openNext(ImpressumActivity.class));
        ScreenText.find(root, "AGB").performClick();
        // AGB starts an activity whose dialog extra is 16, and Datenschutz below gives 17, and
        // getNextStartedActivity removes each intent as it reads it.
        assertEquals(16, shadowOf(AppHost.app).getNextStartedActivity().getIntExtra("dialog", 0));
        ScreenText.find(root, "Datenschutz").performClick();
        assertEquals(17, shadowOf(AppHost.app).getNextStartedActivity().getIntExtra("dialog", 0));
    }

    @Test
    public void swipingAKdnrHeaderUnregistersItAndDropsItsData() {
        InfoActivity info = openInfo();
        // The text view's grandparent is the header row that takes the swipe, and the instanceof
        // check guards that layout assumption.
        View header = (View) ScreenText.find(root(info), "Kundennummer: 4712").getParent().getParent();
        assertTrue(header instanceof TableRow);
        long t = SystemClock.uptimeMillis();
        // Down at x 400, move to 250 and up at 50 within 40 ms make a leftward swipe of 350 px
        // with a drift of 5 px.
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 52, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 55, 0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Soll die Kundennummer 4712 entfernt werden?", shadowOf(ask).getMessage().toString());
        // Confirming the question starts the removal of 4712.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String uid = PowerAlarm.getUID(AppHost.app);
        // After removal only 4711 remains locally, the backend device record no longer lists 4712,
        // and the DAO holds no events or status groups for 4712 while 4711's events stay.
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.kunden.size() == 1));
        assertTrue(AppHost.runUntil(5000, () -> !AppHost.backend.device(uid).optString("kdnrs").contains("4712")));
        assertEquals("4711", PowerAlarm.kunden.get(0).getKDNR());
        assertEquals(0L, (long) BackendService.sinternaldao.getCountEventsKdnr("4712"));
        assertEquals(0L, (long) BackendService.sinternaldao.getCountStatusGruppenKDNR("4712"));
        assertTrue(BackendService.sinternaldao.getCountEventsKdnr("4711") > 0);
        // The header disappears once the table is rebuilt.
        assertTrue(AppHost.runUntil(1000, () -> ScreenText.find(root(info), "Kundennummer: 4712") == null));
    }

    @Test
    public void testPushButtonsBringThePushesToTheMessagingService() {
        assertFalse(ScreenText.find(root(openInfo()), "Test-Push (Alarm)").isEnabled());   // no token yet
        deliverHmsToken(TOKEN);
        View root = root(openInfo());
        ScreenText.find(root, "Test-Push (Alarm)").performClick();
        ScreenText.find(root, "Test-Push (Info)").performClick();
        // After it has been clicked, the alarm button is disabled again.
        assertFalse(ScreenText.find(root, "Test-Push (Alarm)").isEnabled());

        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll returns false for an empty result, so the size check runs only once takePushes
        // has returned something, and pushes gathers across polls until there are two.
        assertTrue(AppHost.runUntil(5000, () -> pushes.addAll(AppHost.backend.takePushes(TOKEN)) && pushes.size() == 2));
        for (Map<String, String> push : pushes) {
            // The platform hands each push to the app's Firebase messaging service.
            Intent event = new Intent(AppHost.app, MyFirebaseMessagingService.class).setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
            // Each key-value pair of the push becomes an extra on the messaging-event intent.
            for (Map.Entry<String, String> e : push.entrySet()) event.putExtra(e.getKey(), e.getValue());
            AppHost.service(MyFirebaseMessagingService.class.getName(), event).withIntent(event).startCommand(0, 1);
        }
        // Each push reached onMessageReceived: the alarm push plays the alarm sound, the info push the info sound.
        List<String> sounds = new ArrayList<>();
        Intent started;
        // getNextStartedService removes each intent, so the loop drains the queue and keeps only
        // BackgroundAudioService starts as "action message" strings.
        while ((started = shadowOf(AppHost.app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(BackgroundAudioService.class.getName())) {
                sounds.add(started.getAction() + " " + started.getStringExtra("message"));
            }
        }
        assertTrue(sounds.contains("ACTION_PLAY_ALARM Testalarm"));
        assertTrue(sounds.contains("ACTION_PLAY_INFO Testinfo"));
    }

    @Test
    public void datenbankLeerenClearsTheTablesAndFetchesTheDataAgain() {
        // A marker row for 4711 with type STALE must be gone after the database is cleared.
        DbDataUpdate stale = new DbDataUpdate();
        stale.kdnr = "4711";
        stale.type = "STALE";
        stale.lastupdate = "1";
        BackendService.sinternaldao.insertDataUpdates(stale);
        InfoActivity info = openInfo();
        ScreenText.find(root(info), "Datenbank leeren").performClick();
        // The confirmation dialog must be accepted before anything is cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The marker must be gone and events for 4711 must exist again, which shows the data was
        // fetched after the clear.
        assertTrue(AppHost.runUntil(10000, () -> BackendService.sinternaldao.getDataUpdates("4711", "STALE").isEmpty()
                && BackendService.sinternaldao.getCountEventsKdnr("4711") > 0));
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.kunden.size() == 2 && !PowerAlarm.events.isEmpty()));
    }
}

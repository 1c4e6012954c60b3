/*
 * Robolectric tests of the trigger-alarm tab and its sync. AppHost starts and launches a fresh app
 * before each test and stops it afterwards. The tests drive the tab through openTab and
 * triggerAndAnswer and feed it a position through local broadcasts. Because the results arrive
 * asynchronously, they poll shared static state (PowerAlarm.events, PowerAlarm.kunden and the DAO
 * behind BackendService) with AppHost.runUntil instead of checking it once.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zalreza.poweralarm.dao.DbTriggerAlarm;

@RunWith(RobolectricTestRunner.class)
public class TriggerAlarmTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The "Auslösen" tab as the TabHost would open it. */
    private static TriggerAlarmActivity openTab() {
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before the test reads them.
        return Robolectric.buildActivity(TriggerAlarmActivity.class, new Intent(AppHost.app, TriggerAlarmActivity.class)).setup().get();
    }

    /** Clicks the tab's trigger button and answers DialogActivity's confirm dialog (11). */
    private static void triggerAndAnswer(TriggerAlarmActivity tab, int button) {
        tab.findViewById(R.id.trigger_alarm_btn_trigger).performClick();
        // Checks that the click really opened DialogActivity; only then does the latest alert
        // dialog belong to it.
        assertTrue(AppHost.openNext(DialogActivity.class) != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void aConfirmedTriggerIsRecordedWithThePositionAndReachesTheOverview() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // Anna's account has the trigger right, so the tab offers its form.
        assertTrue(PowerAlarm.get_show_tab_triggeralarm(AppHost.app));
        // The position as the location service reports it.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(AppHost.app);
        lbm.sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_ONLINE"));
        // 52.5 and 13.25 are exact in binary floating point, so they come back as the strings
        // "52.5" and "13.25" checked below.
        lbm.sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_UPDATE")
                .putExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", 52.5f).putExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", 13.25f));
        // Recorded so the checks look for growth rather than an absolute count, since the event
        // list is shared.
        int before = PowerAlarm.events.size();

        TriggerAlarmActivity tab = openTab();
        ((Spinner) tab.findViewById(R.id.trigger_alarm_spinner_text)).setSelection(1);
        ((EditText) tab.findViewById(R.id.trigger_alarm_info)).setText("Tor 2");
        triggerAndAnswer(tab, AlertDialog.BUTTON_NEGATIVE);
        // A rejected confirmation must add no event within 1.5 seconds.
        assertFalse(AppHost.runUntil(1500, () -> PowerAlarm.events.size() > before));

        triggerAndAnswer(tab, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppHost.runUntil(10000, () -> PowerAlarm.events.size() > before));
        Events alarm = null;
        // Keeps the last matching event; if none matches, alarm stays null and the next line
        // throws.
        for (Events e : PowerAlarm.events) if (e.getText().equals("Technische Hilfe Tor 2")) alarm = e;
        assertEquals("4711", alarm.getKDNR());
        assertEquals("52.5", alarm.getLat());
        assertEquals("13.25", alarm.getLng());
        assertTrue(ShadowToast.showedToast(AppHost.app.getString(R.string.txt_triggeralarm_success)));
        // After a successful trigger the info field is cleared and the selected unit is reset.
        assertEquals("", ((EditText) tab.findViewById(R.id.trigger_alarm_info)).getText().toString());
        assertNull(TriggerAlarmActivity.selected_kndr);
    }

    @Test
    public void aTriggerAlarmTheServerNoLongerSendsIsDeletedOnTheNextSyncAndOnlyForItsUnit() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // A trigger alarm of 4711 that the server has since removed, and one that 4712 still has.
        for (String[] row : new String[][]{{"13", "4711"}, {"41", "4712"}}) {
            DbTriggerAlarm stored = new DbTriggerAlarm();
            stored.id = row[0];
            stored.kdnr = row[1];
            // An empty lastupdate.
            stored.lastupdate = "";
            BackendService.sinternaldao.insertTriggerAlarm(stored);
        }
        // Without its stored mark, the server sends 4711's trigger alarms again.
        BackendService.sinternaldao.deleteAllDataUpdates_TYPE_KDNR("4711", "TRIGGERALARMS");
        // Asks the app to sync.
        LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(new Intent("ACTION_GET_DATA"));
        List<String> ids = new ArrayList<>();
        assertTrue(AppHost.runUntil(10000, () -> {
            ids.clear();
            for (DbTriggerAlarm row : BackendService.sinternaldao.getAllTriggerAlarm()) ids.add(row.id);
            // Sorting by natural order makes the comparison independent of row order.
            ids.sort(null);
            // 13 must be gone, 11 and 12 must come from the server for 4711, and 4712's 41 must
            // remain untouched.
            return ids.equals(Arrays.asList("11", "12", "41"));
        }));
    }

    @Test
    public void withoutTheTriggerRightTheTabIsHiddenAndOffersNothing() {
        assertTrue(AppHost.register("ben.bereit@example.org", "ben-passwort22"));
        // Ben's account lacks the trigger right.
        assertFalse(PowerAlarm.get_show_tab_triggeralarm(AppHost.app));
        TriggerAlarmActivity tab = openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.trigger_alarm_empty).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.trigger_alarm_form).getVisibility());
    }

    @Test
    public void overHttpTheResultShowsInDialogActivity() throws Exception {
        // Restarts the app so the WebSocket can be taken offline before launch, which forces the
        // trigger onto HTTP.
        AppHost.stop();
        AppHost.start();
        AppHost.webSocketOffline();
        AppHost.launch();
        AppHost.register("anna.alarm@example.org", "anna-passwort1");
        // Waits until the customer list has loaded from the server.
        assertTrue(AppHost.runUntil(10000, () -> !PowerAlarm.kunden.isEmpty()));
        // What DialogActivity's "JA" sends; over HTTP the answer comes back as dialog 12 or 13.
        while (AppHost.openNext(DialogActivity.class) != null) { }
        LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(new Intent("ACTION_TRIGGERALARM")
                .putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", "4711").putExtra("de.zalreza.poweralarm.PARAMETER_KUERZEL", "TH")
                .putExtra("de.zalreza.poweralarm.PARAMETER_TEXT", "Technische Hilfe").putExtra("de.zalreza.poweralarm.PARAMETER_INFO", "")
                .putExtra("de.zalreza.poweralarm.PARAMETER_LAT", "").putExtra("de.zalreza.poweralarm.PARAMETER_LNG", ""));
        // A one-element array, because the lambda can capture only effectively final locals.
        DialogActivity[] result = new DialogActivity[1];
        assertTrue(AppHost.runUntil(10000, () -> (result[0] = AppHost.openNext(DialogActivity.class)) != null));
        assertEquals(AppHost.app.getString(R.string.txt_triggeralarm_success),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

/*
 * Checks what a first launch of PowerAlarm sets up under Robolectric. After AppHost.start and
 * AppHost.launch it asserts the FeedbackDialogService entry, one bound connection, the first
 * device message, one enqueued keepalive work and the four notification channels. It then accepts
 * the two dialog activities the launch opened, and launches again to see that only the register
 * screen returns. tearDown stops AppHost after each test, so every test builds its own host.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void theStartRunsItsOwnWorkAndAsksForTheTermsUntilAccepted() throws Exception {
        AppHost.start();
        AppHost.launch();

        assertTrue(AppHost.services.containsKey(FeedbackDialogService.class.getName()));
        // Exactly one bound connection is allowed; a second bind from the launch would fail this
        // count.
        assertEquals(1, shadowOf(AppHost.app).getBoundServiceConnections().size());
        // Bound, BackendService asks the stand-in for data as its WebSocket opens (unbound, it stops itself); the
        // answer for a device without customer numbers is a device message.
        assertTrue(AppHost.runUntil(5000, () -> !PowerAlarm.devicemessages.isEmpty()));
        assertEquals(AppHost.app.getString(R.string.txt_aktivierungscode_missing), PowerAlarm.devicemessages.get(0).getMessage());

        List<WorkInfo> keepalive = WorkManager.getInstance(AppHost.app)
                .getWorkInfosForUniqueWork(PowerAlarm.WORKER_SET_KEEPALIVE).get();
        // A unique-work lookup returns a list, so one entry means the keepalive was enqueued once
        // and not twice.
        assertEquals(1, keepalive.size());
        // ENQUEUED means waiting for its next run, not running, finished or failed.
        assertEquals(WorkInfo.State.ENQUEUED, keepalive.get(0).getState());

        Set<String> channels = new TreeSet<>();
        for (NotificationChannel channel : AppHost.app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            channels.add(channel.getId());
        }
        // The TreeSet sorts the ids, so the string compares the same whatever order the manager
        // returns them in.
        assertEquals("[channel_alarm, channel_info, channel_messenger, channel_termin]", channels.toString());

        // The terms and the privacy dialogs, and the register screen of a device without uid; accepting closes each.
        List<Intent> opened = startedActivities();
        // Two dialog activities plus the register screen, all opened by one launch.
        assertEquals(3, opened.size());
        Set<Integer> dialogs = new TreeSet<>();
        for (Intent intent : opened) {
            if (intent.getComponent().getClassName().equals(RegisterActivity.class.getName())) {
                // The register intent is not built; its initial_login extra must be true, and the
                // false default makes a missing extra fail.
                assertTrue(intent.getBooleanExtra("initial_login", false));
                continue;
            }
            // The -1 default puts a missing dialog extra into the set, where it breaks the later
            // comparison with 14 and 15.
            dialogs.add(intent.getIntExtra("dialog", -1));
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
            // This relies on the DialogActivity showing an AlertDialog during setup; its positive
            // button is the acceptance.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits up to 1000 ms for the accepted dialog's activity to close itself.
            assertTrue(AppHost.runUntil(1000, dialog::isFinishing));
        }
        assertEquals("[14, 15]", dialogs.toString());

        // A second start after the acceptance asks no more; the device still has no uid.
        AppHost.launch();
        // startedActivities drained the queue earlier, so only the second launch's starts are
        // counted here.
        opened = startedActivities();
        assertEquals(1, opened.size());
        assertEquals(RegisterActivity.class.getName(), opened.get(0).getComponent().getClassName());
    }

    /**
     * Drains Robolectric's queue of started activities in start order; each call empties it, so
     * the next call sees only later starts.
     */
    private static List<Intent> startedActivities() {
        List<Intent> opened = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(AppHost.app).getNextStartedActivity()) != null) opened.add(intent);
        return opened;
    }
}

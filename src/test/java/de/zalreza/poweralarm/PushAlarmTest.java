package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
    private ActivityController<PowerAlarm> main;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.start();
        androidx.work.Logger.setLogger(new androidx.work.Logger.LogcatLogger(android.util.Log.VERBOSE));
        // The device's media: every source plays for a second; the app's raw sound is an fd.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw");
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return new ShadowMediaPlayer.MediaInfo(); });
        main = AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Firebase hands a push or a new token to the app's service that the manifest names for MESSAGING_EVENT. */
    static void deliver(Intent intent) {
        ResolveInfo service = AppHost.app.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(AppHost.app.getPackageName()), 0);
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        AppHost.app.startService(intent);
        AppHost.runUntil(200, () -> false);
    }

    static Map<String, String> alarmPush(String token) {
        Intent trigger = new Intent("ACTION_TRIGGERALARM");
        trigger.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", "4711");
        trigger.putExtra("de.zalreza.poweralarm.PARAMETER_TEXT", "Brand Scheune");
        LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(trigger);
        List<Map<String, String>> pushes = new ArrayList<>();
        assertTrue(AppHost.runUntil(10000, () -> pushes.addAll(AppHost.backend.takePushes(token))));
        return pushes.get(0);
    }

    @Test
    public void alarmWhileVisibleOpensDialogPlaysToneAndReportsDelivery() throws Exception {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1"));
        assertTrue(AppHost.runUntil(10000, () -> "tok-1".equals(device().optString("token"))));

        Map<String, String> push = alarmPush("tok-1");
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.forEach(intent::putExtra);
        deliver(intent);

        FeedbackDialogActivity[] dialog = new FeedbackDialogActivity[1];
        assertTrue(AppHost.runUntil(5000, () -> (dialog[0] = AppHost.openNext(FeedbackDialogActivity.class)) != null));
        assertEquals("Brand Scheune", dialog[0].getIntent().getStringExtra("message"));
        assertEquals(DataSource.toDataSource("raw"), played.get(0));

        // The receipt: the stand-in fills the contact's delivery, and the next data brings it.
        LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(new Intent("ACTION_GET_DATA"));
        assertTrue(AppHost.runUntil(10000, () -> {
            for (Events e : PowerAlarm.events)
                if (e.getUid().equals(push.get("eventuid")))
                    for (Kontakte k : e.kontakte) if (k.getDelivery() != null && !k.getDelivery().isEmpty()) return true;
            return false;
        }));
    }

    private static org.json.JSONObject device() {
        try {
            return AppHost.backend.device(PowerAlarm.getUID(AppHost.app));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

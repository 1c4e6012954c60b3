/*
 * Feeds Firebase intents straight into the app's messaging service and checks the receipt, dialog
 * or notification, tone and speech that follow. The media player shadow records each data source
 * it is asked about in played, so tests can assert which tone played and in what order. Tests
 * pause and stop the kept activity controller when a notification rather than a dialog is
 * expected. deliver resolves the service from the manifest and then runs the loopers briefly, so
 * work the service posts has run when a push call returns.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Pushes as Firebase hands them to MyFirebaseMessagingService: receipt, dialog or notification, tone and speech. */
@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
    /**
     * Equals the DataSource that any file-descriptor source becomes under the transform set in
     * setUp.
     */
    private static final DataSource RAW_TONE = DataSource.toDataSource("raw");
    private ActivityController<PowerAlarm> main;
    /**
     * One entry per source the shadow player is asked about, in call order, so played.get(0) is
     * the first tone.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The device's media: every source plays for a second; the app's raw tone is the only fd source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw");
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return new ShadowMediaPlayer.MediaInfo(); });
        // As on a device, a player refuses a call that its state doesn't allow.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        // Kept so tests can pause and stop the main activity to send the app to the background.
        main = AppHost.launch();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        AppHost.stop();
    }

    /** Firebase hands a push or a new token to the service that the manifest names for MESSAGING_EVENT. */
    static void deliver(Intent intent) {
        // Looks up the service declared for MESSAGING_EVENT in this package and addresses the
        // intent to it explicitly; if none is declared, service is null and the next line throws.
        ResolveInfo service = AppHost.app.getPackageManager().resolveService(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(AppHost.app.getPackageName()), 0);
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        AppHost.app.startService(intent);
        // Runs the loopers for 300 ms with no stop condition, so work the service posted gets
        // done.
        AppHost.runUntil(300, () -> false);
    }

    static void push(Map<String, String> data, Bundle notification) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Each data entry becomes a string extra; a non-null bundle is added as the notification
        // part.
        data.forEach(intent::putExtra);
        if (notification != null) intent.putExtra("notification", notification);
        deliver(intent);
    }

    /**
     * type is left out when null. The event fields are fixed, so every push refers to event ev-1
     * of customer 4711.
     */
    private static Map<String, String> data(String message, String sound, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        data.put("sound", sound);
        if (type != null) data.put("type", type);
        data.put("eventid", "1001");
        data.put("eventuid", "ev-1");
        data.put("kdnr", "4711");
        data.put("tid", "1");
        return data;
    }

    /** The tone plays to its end; the service then stops itself. */
    private static void toneEnds() {
        // Two seconds is longer than the one-second duration each source gets, so the tone
        // completes; the further 300 ms lets the service react to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.runUntil(300, () -> false);
    }

    private static Notification onlyNotification() {
        NotificationManager manager = AppHost.app.getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification exists, then cancels all of them so the next call
        // sees only new ones.
        assertEquals(1, all.size());
        manager.cancelAll();
        return all.get(0);
    }

    /**
     * True once any contact of the event with this uid has a non-empty delivery value.
     */
    private static boolean delivered(String eventuid) {
        for (Events e : PowerAlarm.events)
            if (e.getUid().equals(eventuid))
                for (Kontakte k : e.kontakte) if (k.getDelivery() != null && !k.getDelivery().isEmpty()) return true;
        return false;
    }

    @Test
    public void alarmWhileVisibleOpensFeedbackDialogPlaysToneAndReportsDelivery() {
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // The new token reaches the service first, so the backend queues the following alarm's
        // pushes under tok-1.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1"));
        Intent trigger = new Intent("ACTION_TRIGGERALARM");
        trigger.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", "4711");
        trigger.putExtra("de.zalreza.poweralarm.PARAMETER_TEXT", "Brand Scheune");
        LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(trigger);
        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll returns true only when the backend handed over at least one push, which ends the
        // wait.
        assertTrue(AppHost.runUntil(10000, () -> pushes.addAll(AppHost.backend.takePushes("tok-1"))));

        push(pushes.get(0), null);

        FeedbackDialogActivity dialog = AppHost.openNext(FeedbackDialogActivity.class);
        assertEquals("Brand Scheune", dialog.getIntent().getStringExtra("message"));
        // While the main activity is visible the push opens the feedback dialog and still plays
        // the raw tone.
        assertEquals(RAW_TONE, played.get(0));
        // The receipt (SetDeliveryWorker → set_delivery) fills the contact's delivery; the data brings it back.
        long[] next = {0};
        assertTrue(AppHost.runUntil(15000, () -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 1000;
                LocalBroadcastManager.getInstance(AppHost.app).sendBroadcast(new Intent("ACTION_GET_DATA"));
            }
            return delivered(pushes.get(0).get("eventuid"));
        }));
    }

    @Test
    public void alarmInBackgroundNotifiesOnAlarmChannelSpeaksAndOpensDialogFromFullScreenIntent() throws Exception {
        // Pausing and stopping the activity puts the app in the background, so the push must
        // notify instead of opening a dialog.
        main.pause().stop();
        AppHost.runUntil(300, () -> false);
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit().putBoolean("use_tts_on_alarm", true).commit();
        // German is declared available, so a language check for it succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);

        push(data("Brand Scheune", "5ton.wav", null), null);

        Notification notification = onlyNotification();
        assertEquals("channel_alarm", notification.getChannelId());
        assertEquals(RAW_TONE, played.get(0));
        toneEnds();
        // The speech engine comes up and the message is spoken.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises by itself; reporting success to the app's listener
        // makes the app speak the message.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Brand Scheune", shadowOf(tts).getLastSpokenText());

        // Firing the full-screen intent opens PowerAlarm, which in turn opens the feedback dialog
        // for event ev-1.
        notification.fullScreenIntent.send();
        assertNotNull(AppHost.openNext(PowerAlarm.class));
        AppHost.runUntil(300, () -> false);
        assertEquals("ev-1", AppHost.openNext(FeedbackDialogActivity.class).getIntent().getStringExtra("eventuid"));
    }

    @Test
    public void soundKeyOrNotificationChannelChooseChannelAndTone() {
        main.pause().stop();
        // The user's chosen info tone: sound "default" together with the own-info-sound setting
        // must play exactly this URI on the info channel.
        String chosen = "content://media/internal/audio/media/7";
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putBoolean("use_own_sound_info", true).putString("sound_info", chosen).commit();

        push(data("Übung morgen", "default", null), null);
        assertEquals("channel_info", onlyNotification().getChannelId());
        assertEquals(DataSource.toDataSource(AppHost.app, Uri.parse(chosen)), played.get(0));
        toneEnds();

        // The channel of a notification part overrides the sound key.
        Bundle part = new Bundle();
        // channel_id in the notification part wins over the sound key, so the same "default" sound
        // now gives the alarm channel and the raw tone.
        part.putString("channel_id", "channel_alarm");
        push(data("Brand Scheune", "default", null), part);
        assertEquals("channel_alarm", onlyNotification().getChannelId());
        assertEquals(RAW_TONE, played.get(1));

        // A further alarm while that tone still plays gets its tone too.
        push(data("Brand Scheune", "default", null), part);
        // The third entry shows that a push arriving while the second tone still plays starts its
        // own tone.
        assertEquals(3, played.size());
    }

    @Test
    public void messengerAndTerminPushesFetchDataWithoutDialogNotificationOrTone() {
        // The count is kept in an array so the anonymous receiver can increment it.
        int[] fetches = {0};
        LocalBroadcastManager.getInstance(AppHost.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetches[0]++;
            }
        }, new IntentFilter("ACTION_GET_DATA"));

        push(data("Neue Nachricht", "", "MESSENGER"), null);
        // A messenger push in the foreground triggers exactly one data fetch and no dialog.
        assertEquals(1, fetches[0]);
        assertNull(AppHost.openNext(FeedbackDialogActivity.class));

        main.pause().stop();
        push(data("Neuer Termin", "", "TERMIN"), null);
        // A termin push in the background also fetches data once, posts no notification, and
        // neither push plays a tone.
        assertEquals(2, fetches[0]);
        assertTrue(shadowOf(AppHost.app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(played.isEmpty());
    }
}

/*
 * Checks two backend updates that happen outside the screens: a new push token delivered as a
 * FirebaseMessagingService intent, and the periodic keepalive work. setUp launches the app and
 * registers anna so the device has a uid. Each test then polls the backend's record for that uid
 * through device() until the expected field appears.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.TimeUnit;

/** The workers run under the WorkManager that the app's start-up sets up, and reach the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenAndKeepaliveTest {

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

    /**
     * Reads the backend's record for this device's uid; checked exceptions are wrapped so the call
     * can sit inside a runUntil lambda.
     */
    private static JSONObject device() {
        try {
            return AppHost.backend.device(PowerAlarm.getUID(AppHost.app));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void newTokenIsStoredAndSetAtTheBackend() {
        PushAlarmTest.deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-2"));

        // The token is stored on the device at once, before any network request.
        assertTrue(PowerAlarm.getDeviceToken(AppHost.app).equals("tok-2"));
        // Setting the token at the backend is asynchronous, so this polls up to 10 s.
        assertTrue(AppHost.runUntil(10000, () -> "tok-2".equals(device().optString("token"))));
    }

    @Test
    public void periodicKeepaliveReachesTheBackend() throws Exception {
        // Two minutes pass (the work's initial delay), as work-testing's TestDriver lets them pass; the network is up.
        ConnectivityManager connectivity = AppHost.app.getSystemService(ConnectivityManager.class);
        // A network with internet and validated capabilities, set on the active network so the
        // device reads as online.
        NetworkCapabilities up = ShadowNetworkCapabilities.newInstance();
        shadowOf(up).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(up).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), up);
        WorkManagerImpl work = WorkManagerImpl.getInstance(AppHost.app);
        WorkInfo keepalive = work.getWorkInfosForUniqueWork(PowerAlarm.WORKER_SET_KEEPALIVE).get().get(0);
        // Database writes go through WorkManager's task thread; the last enqueue time is moved two
        // minutes back and the work rescheduled, so the keepalive counts as due now.
        work.getWorkTaskExecutor().executeOnTaskThread(() -> {
            work.getWorkDatabase().workSpecDao().setLastEnqueuedTime(
                    keepalive.getId().toString(), System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2));
            work.rescheduleEligibleWork();
        });

        // The keepalive has reached the backend once the device record holds a keepalive field.
        assertTrue(AppHost.runUntil(10000, () -> device().has("keepalive")));
    }
}

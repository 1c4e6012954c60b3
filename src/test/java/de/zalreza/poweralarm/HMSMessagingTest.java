/*
 * Checks the HMS Push Kit path without AppHost. deliver first confirms that the manifest resolves
 * the MESSAGING_EVENT action to HMSMessagingService, then builds that service with the given
 * Intent and runs one start command. A NEW_TOKEN intent must store its token under
 * gcm_registration in default preferences. A message whose data extra holds a JSON payload must
 * appear in the log under the service's class name.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.preference.PreferenceManager;

import com.huawei.hms.push.HmsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.zalreza.poweralarm.hms.HMSMessagingService;

@RunWith(RobolectricTestRunner.class)
public class HMSMessagingTest {

    /** Push Kit hands an Intent to the service that the manifest names for its MESSAGING_EVENT. */
    private static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The lookup is limited to this package with flags 0, so if the manifest named another
        // service the name check fails before anything is delivered.
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent(HmsMessageService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        assertEquals(HMSMessagingService.class.getName(), service.serviceInfo.name);
        // A new service instance is created for each call and gets one start command with flags 0
        // and startId 1.
        Robolectric.buildService(HMSMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void huaweiPushStoresTheTokenAndLogsMessages() {
        deliver(new Intent(HmsMessageService.ACTION_NEW_TOKEN).putExtra("token", "hms-tok"));
        assertEquals("hms-tok", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("gcm_registration", ""));

        deliver(new Intent(HmsMessageService.ACTION_MESSAGING_EVENT).putExtra("data", "{\"message\":\"Test\"}"));
        assertTrue(ShadowLog.getLogsForTag(HMSMessagingService.class.getName()).stream()
                .anyMatch(log -> log.msg.contains("{\"message\":\"Test\"}")));
    }
}

/*
 * Two Robolectric checks without AppHost: LockScreenActivity must still be running after setup.
 * Accepting the Datenschutz and AGB dialogs must set datenschutz_2 and agb_1 in default
 * preferences.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenAndAgreementsTest {

    @Test
    public void lockScreenActivityOpens() {
        assertFalse(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());
    }

    @Test
    public void acceptingAgbAndDatenschutzIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        // As PowerAlarm asks while an acceptance is missing: DialogActivity 15 (Datenschutz) and 14 (AGB).
        DialogActivity.createDialog(15, null, "", app);
        DialogActivity.createDialog(14, null, "", app);
        // Each createDialog queued one started activity. Each pass takes the next one, builds
        // DialogActivity from it, presses the positive button and idles the main looper so the
        // click's work is done before the preferences are read.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agb_1", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("datenschutz_2", false));
    }
}

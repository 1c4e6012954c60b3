/*
 * Checks that the own-sound setting both enables the sound choice and is mirrored on the backend
 * as data_only. The test reaches PrefsActivity through the info screen's settings entry and flips
 * the checkbox on and then off. After each flip it waits for the backend's record of this device
 * to show the matching value.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: switching the own-sound option tells the backend through set_dataonly. */
@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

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

    @Test
    public void switchingOwnSoundSendsSetDataonly() {
        // Read before anything changes, so the backend record can be looked up by this uid.
        String uid = PowerAlarm.getUID(AppHost.app);
        // Opens the info screen with InfoActivityTest's helpers and taps its settings entry.
        ScreenText.find(InfoActivityTest.root(InfoActivityTest.openInfo()), "Einstellungen").performClick();
        PrefsActivity prefs = AppHost.openNext(PrefsActivity.class);
        CheckBoxPreference ownSound = (CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pref_name_use_own_sound));
        // The sound choice stays disabled while the own-sound option is off.
        assertFalse(prefs.findPreference("sound_alarm").isEnabled());

        ownSound.setChecked(true);
        assertTrue(prefs.findPreference("sound_alarm").isEnabled());
        // Checked maps to data_only "1" and unchecked to "0"; each change must reach the backend
        // within 5 s.
        assertTrue(AppHost.runUntil(5000, () -> "1".equals(AppHost.backend.device(uid).optString("data_only"))));
        ownSound.setChecked(false);
        assertTrue(AppHost.runUntil(5000, () -> "0".equals(AppHost.backend.device(uid).optString("data_only"))));
    }
}

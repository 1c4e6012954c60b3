/*
 * Builds the settings screen from the prefs XML resource, then adjusts it for the device.
 * Depending on the platform version and a flag fixed in onCreate, it hides or disables preferences
 * and fills in the GPS interval summary. A change listener on the default shared preferences
 * handles later edits. It keeps the map and routing feedback options mutually exclusive. When the
 * own-sound option flips, it enables or disables the two sound categories and sends a local
 * broadcast with the new data-only value. All screen edits happen once in onCreate; after that,
 * only the listeners react.
 */
package de.zalreza.poweralarm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.util.List;

public class PrefsActivity extends PreferenceActivity {
    /**
     * Kept in a field because the shared preferences hold registered listeners only by weak
     * reference; a listener referenced nowhere else could be collected and silently stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private boolean is_huawei_version=false;


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());


        // Must be assigned before the blocks below that test the flag.
        is_huawei_version=true;


        // Keys are read from string resources and captured as finals so the anonymous listener
        // below can compare incoming keys against them.
        final String pref_use_own_sound=this.getResources().getString(R.string.pref_name_use_own_sound);
        final String pref_alarm_sounds=this.getResources().getString(R.string.pref_name_alarm_sounds);
        final String pref_info_sounds=this.getResources().getString(R.string.pref_name_info_sounds);
        final String pref_tts_sounds=this.getResources().getString(R.string.pref_name_tts_sounds);
        final String pref_ignore_mute_sounds=this.getResources().getString(R.string.pref_name_ignore_mute_sounds);
        final String pref_vibration=this.getResources().getString(R.string.pref_name_vibration);
        final String pref_use_only_channel_sound=this.getResources().getString(R.string.pref_name_use_only_channel_sound);
        final String pref_show_map_on_feedback=this.getResources().getString(R.string.pref_name_show_map_on_feedback);
        final String pref_show_routing_on_feedback=this.getResources().getString(R.string.pref_name_show_routing_on_feedback);

        sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Checking one of the two feedback options unchecks the other. Unchecking writes
                // false, which fires this listener again for the other key, but that value is then
                // false, so nothing further happens. For example, map set to true makes routing
                // false; the callback for routing reads false and stops, so there is no loop.
                if (key.equals(pref_show_map_on_feedback)) {
                    if (prefs.getBoolean(pref_show_map_on_feedback, false)) {
                        CheckBoxPreference checkbox=(CheckBoxPreference)findPreference(pref_show_routing_on_feedback);
                        if (checkbox != null) {
                            checkbox.setChecked(false);
                        }
                    }
                }
                if (key.equals(pref_show_routing_on_feedback)) {
                    if (prefs.getBoolean(pref_show_routing_on_feedback, false)) {
                        CheckBoxPreference checkbox=(CheckBoxPreference)findPreference(pref_show_map_on_feedback);
                        if (checkbox != null) {
                            checkbox.setChecked(false);
                        }
                    }
                }
                // The alarm and info sound categories are editable only while the own-sound option
                // is on.
                if (key.equals(pref_use_own_sound)) {
                    Log.d(getClass().getName(), "=>use_own_sound");
                    PreferenceCategory alarm_sounds_category = (PreferenceCategory) findPreference(pref_alarm_sounds);
                    PreferenceCategory info_sounds_category = (PreferenceCategory) findPreference(pref_info_sounds);

                    if (prefs.getBoolean(pref_use_own_sound, false)) {
                        alarm_sounds_category.setEnabled(true);
                        info_sounds_category.setEnabled(true);
                    } else {
                        alarm_sounds_category.setEnabled(false);
                        info_sounds_category.setEnabled(false);
                    }
                    // Announces the new state by local broadcast, "1" for own sound on and "0" for
                    // off; a failure here is only logged and does not undo the category change
                    // above.
                    try {
                        Intent intent = new Intent("ACTION_SET_DATAONLY");
                        if (prefs.getBoolean(pref_use_own_sound, false)) {
                            intent.putExtra("de.zalreza.poweralarm.PARAMETER_DATA_ONLY", "1");
                        } else {
                            intent.putExtra("de.zalreza.poweralarm.PARAMETER_DATA_ONLY", "0");
                        }
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                    }
                }
            }
        });

        // Below API 26 (Android O), the channel-sound option is taken off the root preference
        // screen.
        if (((CheckBoxPreference) findPreference(pref_use_only_channel_sound)) != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                Preference my_pref = getPreferenceManager().findPreference(pref_use_only_channel_sound);
                if (my_pref != null) {
                    preferenceScreen.removePreference(my_pref);
                }
            }
        }


        // On API 26 and above, the channel-sound option is removed from the screen keyed
        // "preference_screen", and the ignore-mute and vibration categories are removed from it as
        // well.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) this.findPreference("preference_screen");
            if (preferenceScreen != null) {
                Preference my_pref = getPreferenceManager().findPreference(pref_use_only_channel_sound);
                if (my_pref != null) {
                    preferenceScreen.removePreference(my_pref);
                }
                PreferenceCategory alarm_sounds_category = (PreferenceCategory) findPreference(pref_alarm_sounds);
                PreferenceCategory info_sounds_category = (PreferenceCategory) findPreference(pref_info_sounds);

                // The listener only reacts to changes, so the initial enabled state of the two
                // sound categories is set here from the checkbox's stored value.
                CheckBoxPreference my_pref2 = (CheckBoxPreference) findPreference(pref_use_own_sound);
                if (my_pref2 != null) {
                    if (my_pref2.isChecked()) {
                        alarm_sounds_category.setEnabled(true);
                        info_sounds_category.setEnabled(true);
                    } else {
                        alarm_sounds_category.setEnabled(false);
                        info_sounds_category.setEnabled(false);
                    }
                }

                PreferenceCategory tts_sounds_category = (PreferenceCategory) findPreference(pref_tts_sounds);

                PreferenceCategory ignore_mute_sounds_category = (PreferenceCategory) findPreference(pref_ignore_mute_sounds);
                if (ignore_mute_sounds_category != null) {
                    preferenceScreen.removePreference(ignore_mute_sounds_category);
                }
                PreferenceCategory vibration_category = (PreferenceCategory) findPreference(pref_vibration);
                if (vibration_category != null) {
                    preferenceScreen.removePreference(vibration_category);
                }

            }
        }

        // Disables the geofence, routing-feedback and satellite-map options by key; they stay
        // visible but cannot be changed.
        if (is_huawei_version) {
            PreferenceScreen preferenceScreen_for_map = (PreferenceScreen) this.findPreference("preference_screen");
            if (preferenceScreen_for_map != null) {
                Preference sat_map_pref = getPreferenceManager().findPreference("use_gps_geofence");
                if (sat_map_pref != null) {
                    sat_map_pref.setEnabled(false);
                }
                Preference routing_pref = getPreferenceManager().findPreference(pref_show_routing_on_feedback);
                if (routing_pref != null) {
                    routing_pref.setEnabled(false);
                }
                Preference gps_fence_pref = getPreferenceManager().findPreference("map_satellite_enabled");
                if (gps_fence_pref != null) {
                    gps_fence_pref.setEnabled(false);
                }
            }
        }

        // Greys out the TTS option when the engine lookup below returns false.
        if (!is_huawei_version) {
            if (!isGoogleTTSInstalled()) {
                disableTTS();
            }
        }
        // The summary reads "alle N Sekunden". The change listener uses the newly chosen stored
        // value, so picking "30" shows "alle 30 Sekunden". Returning true lets the new value be
        // saved.
        final ListPreference interval_pref = (ListPreference) this.findPreference("list_gps_interval");
        if (interval_pref != null) {
            interval_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preference.setSummary("alle " + newValue.toString() + " Sekunden");
                    return true;
                }
            });
            // When the screen opens, the summary uses the label of the current entry. getEntry is
            // null when the stored value matches no entry, so a placeholder is shown instead.
            if (interval_pref.hasKey()) {
                if (interval_pref.getEntry() == null) {
                    interval_pref.setSummary("alle x Sekunden");
                } else {
                    interval_pref.setSummary("alle " + interval_pref.getEntry() + " Sekunden");
                }
            }
        }

    }

    /**
     * Returns true only if some activity that answers the TTS data-check action belongs to the
     * package name compared below; any exception during the query is logged and yields false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private boolean isGoogleTTSInstalled() {
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            PackageManager pm = this.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            for (ResolveInfo info : list) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.google.android.tts")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(PrefsActivity.class.getName(), "error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Only disables the "use_tts_on_alarm" checkbox; its stored value is left as it was.
     */
    private void disableTTS() {
        CheckBoxPreference my_pref = (CheckBoxPreference) findPreference("use_tts_on_alarm");
        if (my_pref != null) {
            my_pref.setEnabled(false);
        }
    }

}

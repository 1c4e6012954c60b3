/*
 * Builds a status and settings screen as a table of rows that is cleared and rebuilt on every
 * refresh. On each resume it registers in-process broadcast receivers, then runs device checks
 * (unused-app restrictions, bundled notification sounds, Do Not Disturb filter, metered-network
 * data saver, ringtone volume). Each check stores its outcome in a boolean field, and refreshData
 * then reads those fields, together with static state on PowerAlarm, to decide which info, warning
 * and error rows to add. Receivers either redraw the whole table or rewrite one text view found by
 * a fixed numeric id, and onPause removes them again, so updates only arrive while the screen is
 * in the foreground. Taps on rows and buttons are passed on as local broadcasts, started
 * activities or a started logging service.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PackageManagerCompat;
import androidx.core.content.UnusedAppRestrictionsConstants;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.util.concurrent.ListenableFuture;

import de.zalreza.poweralarm.dao.ErrorDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Keeps each check result in an instance field, so refreshData can run again from any receiver and
 * draw the table from the last known values without repeating the checks.
 */
public class InfoActivity extends Activity {

    //konstante Ids
    private static final Integer tv_id_none = 0;
    /**
     * View id set on the coordinates text view so that updateTextView_Location can find and
     * rewrite it without a full redraw. tv_id_none (0) means createDataRow sets no id at all, so
     * the many rows built with it never share an id.
     */
    private static final Integer tv_id_location = 1;
    /**
     * View id of the "Daten vom" row; both websocket receivers look it up with findViewById and
     * rewrite only that row.
     */
    private static final Integer tv_id_data_date = 2;

    //konstante Tags
    private static final Integer TAG_NONE = tv_id_none;
    /**
     * Tag for the error-submission row. It is the same boxed Integer object as tv_id_location, and
     * remove_tr_database_errors compares tags with ==, which matches because refreshData tags the
     * row with this very constant.
     */
    private static final Integer TAG_ERRORS_IN_DATABASE = tv_id_location;


    //initialwerte für Prüfungen für evtl Fehlermeldungen
    private final int padding_left = 20;
    /**
     * Starts true, so the first refresh, before any connectivity broadcast, still counts stored
     * errors and can show the missing-customer-number hint. Only the two connectivity receivers
     * change it.
     */
    private boolean is_connectivity_online = true;
    /**
     * True means refreshData shows no unused-app-restrictions row. It is written from the listener
     * in checkUnusedAppRestrictionsStatus, so it can change after the refresh that follows it has
     * already run.
     */
    private boolean is_unused_app_restrictions_disabled = true;
    /**
     * checkRingtoneVolume resets both volume flags and then sets at most one of them: the error
     * for a level of 0, the warning for a low but non-zero level.
     */
    private boolean is_volume_error = false;
    private boolean is_volume_warning = false;
    /**
     * When either channel flag is false, refreshData adds a clickable row that opens that
     * notification channel's settings. The initial true means no row is shown.
     */
    private boolean is_alarmchannel_BypassDnd = true;
    private boolean is_infochannel_BypassDnd = true;
    /**
     * After checkInterruptionFilter, at most one of these four flags is true. All four stay false
     * if the system reports a filter value other than the four checked.
     */
    private boolean is_interruption_filter_none = false;
    private boolean is_interruption_filter_all = false;
    private boolean is_interruption_filter_alarms = false;
    private boolean is_interruption_filter_priority = false;
    /**
     * When true, refreshData adds an error row asking the user to pick the alarm sound again or
     * reinstall, and the flag also triggers the guide-link row.
     */
    private boolean is_alarmsound_missing = false;
    /**
     * Set only by checkConnectivityManager, and only for a metered active network whose Data Saver
     * status is enabled for this app.
     */
    private boolean is_restrict_background_enabled = false;
    /**
     * onResume sets this to true before refreshData. While true, the version row carries the
     * edition suffix and the Play-services and notification-permission block in refreshData is
     * skipped.
     */
    private boolean is_huawei_version = false;

    /**
     * Both views are looked up once in onCreate. Every method that adds, finds or removes rows
     * uses tablelayout directly, so none of them may run before onCreate.
     */
    TableLayout tablelayout;
    ScrollView scrollview;


    /**
     * Rebuilds the whole table when a message-processed broadcast arrives, so the "Daten vom"
     * value and every check-based row are drawn again from current state.
     */
    private BroadcastReceiver br_http_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Rebuilds on RELOAD_KDNRS; the rebuild reads PowerAlarm.kunden again, so added or removed
     * customer entries appear as header rows.
     */
    private BroadcastReceiver br_kdnrs_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * A full rebuild is needed here because the GPS row's text is chosen inside refreshData from
     * PowerAlarm.get_location_available.
     */
    private BroadcastReceiver br_location_norights = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Rewrites only the coordinates view, which is found by tv_id_location. That id is set on the
     * GPS row whatever its text, so a row that shows a status message is overwritten with
     * coordinates as well.
     */
    private BroadcastReceiver br_location_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTextView_Location();
        }
    };

    /**
     * Marks a live websocket by appending the current wall-clock time to the last data value,
     * without rebuilding the table.
     */
    private BroadcastReceiver br_websocket_alive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTextView_Data_WS_Alive();
        }
    };

    /**
     * Appends "/ off" to the last data value instead of a time, again touching only the one text
     * view.
     */
    private BroadcastReceiver br_websocket_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTextView_Data_WS_Offline();
        }
    };

    /**
     * Sets the flag before refreshing, so the rebuild already counts stored errors and can add the
     * submission button and the no-customer-number hint.
     */
    private BroadcastReceiver br_connectivity_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_connectivity_online = true;
            refreshData();
        }
    };

    /**
     * Does not rebuild: it only drops the tagged error-submission row. Other rows drawn while
     * online, such as the no-customer-number hint, stay until the next full refresh, which then
     * skips them because the flag is false.
     */
    private BroadcastReceiver br_connectivity_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_connectivity_online = false;
            remove_tr_database_errors();
        }
    };



    /**
     * Registers the receivers, re-runs every check and redraws. Because receivers only live
     * between onResume and onPause, this redraw is what picks up changes made while the screen was
     * hidden, for example in system settings opened from one of the rows.
     */
    @Override
    public void onResume() {

        Log.d(this.getClass().getName(), "onResume");

        super.onResume();
        // LocalBroadcastManager only delivers intents sent through the same manager inside this
        // process, so each action string here must match what other parts of the app send locally.
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_http_update,
                        new android.content.IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_kdnrs_update,
                        new android.content.IntentFilter("RELOAD_KDNRS"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_location_update,
                        new android.content.IntentFilter("de.zalreza.poweralarm.LOCATION_UPDATE"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_location_norights,
                        new android.content.IntentFilter("de.zalreza.poweralarm.LOCATION_NORIGHTS"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_websocket_alive,
                        new android.content.IntentFilter("de.zalreza.poweralarm.WEBSOCKET_ALIVE"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_websocket_offline,
                        new android.content.IntentFilter("de.zalreza.poweralarm.WEBSOCKET_OFFLINE"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_connectivity_online,
                        new android.content.IntentFilter("de.zalreza.poweralarm.ONLINE"));
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                registerReceiver(br_connectivity_offline,
                        new android.content.IntentFilter("de.zalreza.poweralarm.OFFLINE"));

        // Set before refreshData reads it; it both labels the version row and decides whether the
        // Play-services and push-permission checks run.
        is_huawei_version = true;

        // The checks must come before refreshData, which only reads the flags they set. The
        // unused-app result is delivered through a listener and may land after the redraw; the
        // table then shows the earlier value until the next refresh.
        checkUnusedAppRestrictionsStatus();
        checkNotificationSounds();
        checkInterruptionFilter();
        checkConnectivityManager();
        // Only runs on API 26 and up. Below that the volume flags keep their previous values,
        // false from the start, so no volume row appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkRingtoneVolume();
        }

        // Draws the table from the flags just set; every later redraw comes from a receiver.
        refreshData();
    }

    /**
     * Unregisters the same eight receiver instances that onResume registered, so each pause
     * balances exactly one resume and no receiver runs against a hidden screen.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_http_update);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_kdnrs_update);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_location_update);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_location_norights);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_websocket_alive);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_websocket_offline);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_connectivity_offline);
        LocalBroadcastManager.getInstance(this.getBaseContext()).
                unregisterReceiver(br_connectivity_online);

        super.onPause();
    }


    /**
     * Inflates the layout only to look up the table and its scroll view. The scroll view itself
     * then becomes the content, and all rows are added to the table in code by refreshData.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.info);

        tablelayout = findViewById(R.id.info_tableLayout);
        scrollview = findViewById(R.id.info_scrollView);
        // After this call the scroll view is the activity's content view, holding the table that
        // refreshData fills.
        setContentView(scrollview);
    }


    /**
     * Releases the ErrorDatabase singleton; getErrorCountInDataBase already releases it after each
     * count, so this is a second release at teardown.
     */
    @Override
    public void onDestroy() {
        try {
            // A failure here is only logged and super.onDestroy still runs.
            ErrorDatabase.destroyInstance();
        } catch (Exception e) {
            // The given text stands in for a missing message, so this log line cannot throw.
            Log.e(this.getClass().getName(), Objects.toString(e.getMessage(), " ErrorDatabase.destroyInstance()"));
        }
        super.onDestroy();
    }

    /**
     * Hands the text to ErrorLoggingService instead of writing it here. If starting the service
     * throws, the text only reaches logcat, so logError itself never throws and can be used inside
     * catch blocks.
     */
    private void logError(String s) {
        try {
            //start as Service!!!
            Intent intentAction = new Intent(getBaseContext(), ErrorLoggingService.class);
            // The action and both extra keys form the request the service handles; the class name
            // lets stored entries be traced back to this screen.
            intentAction.setAction("ACTION_INSERT_DATA");
            intentAction.putExtra("DATA_INSERT_DATA", s);
            intentAction.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(intentAction);
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), Objects.toString(e.getMessage(), "error==null"));
        }
    }


    /**
     * Ends the activity directly; the super call afterwards only repeats the default back handling
     * on an activity that is already finishing.
     */
    @Override
    public void onBackPressed() {
        Log.d(this.getClass().getName(), "onBackPressed");
        finish();  //ohne return
        super.onBackPressed();
    }

    /**
     * Removes the tagged error-submission row while leaving every other row in place. Only direct
     * TableRow children of the table are looked at, and rows without a tag are passed over.
     */
    private void remove_tr_database_errors() {
        int child_count = tablelayout.getChildCount();
        for (int i = 0; i < child_count; i++) {
            View child_element = tablelayout.getChildAt(i);
            if (child_element instanceof TableRow) {
                TableRow tr = (TableRow) child_element;
                // The null check comes first so untagged rows never reach the comparison; the
                // comparison is by object identity against the shared constant.
                if ((tr.getTag() != null) && (tr.getTag() == TAG_ERRORS_IN_DATABASE)) {
                    tablelayout.removeView(tr);
                }
            }
        }
    }

    /**
     * Reads the current position from PowerAlarm and writes it into the coordinates view when that
     * view exists, which it does only after refreshData has run at least once.
     */
    private void updateTextView_Location() {
        TextView tv_location = tablelayout.findViewById(tv_id_location);
        if (tv_location != null) {
            Location location = new Location("dummy");
            location = PowerAlarm.get_location();
            // %.5f uses the default locale and rounds to five places, so a latitude of 52.520008
            // shows as 52.52001, or 52,52001 under a locale with a decimal comma.
            tv_location.setText(String.format("Koordinaten: Lat: %.5f   Long: %.5f", location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Shows the last data value followed by the current time, for example "Daten vom: <lastData> /
     * 14:03:27" for a broadcast received at 14:03:27.
     */
    private void updateTextView_Data_WS_Alive() {
        //Für WS-Server
        TextView tv_data_date = tablelayout.findViewById(tv_id_data_date);
        if (tv_data_date != null) {
            // HH gives 24-hour hours, so 2 pm shows as 14, not 02.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            tv_data_date.setText(String.format("Daten vom: %s", PowerAlarm.lastData + " / " + df.format(new Date())));
        }
    }

    /**
     * Same row as the alive case, but with "/ off" in place of a time; lastData itself is left as
     * it was.
     */
    private void updateTextView_Data_WS_Offline() {
        //Für WS-Server
        TextView tv_data_date = tablelayout.findViewById(tv_id_data_date);
        if (tv_data_date != null) {
            tv_data_date.setText(String.format("Daten vom: %s", PowerAlarm.lastData+ " / off"));
        }
    }



    /**
     * Lists 28 bundled sounds as {file name, title} pairs. checkNotificationSounds strips ".wav"
     * from the file name to find the raw resource, and the title is written to MediaStore.
     */
    private String[][] createSoundFileArray() {
        //Soundfiles in der App integriert (Offline)
        String[][] ret = {
                {"sound1.wav", "Ton 1"},
                {"sound1a.wav", "Ton 1 2x"},
                {"sound1b.wav", "Ton 1 3x"},
                {"sound1c.wav", "Ton 1 5x"},
                {"sound2.wav", "Ton 2"},
                {"sound2a.wav", "Ton 2 2x"},
                {"sound2b.wav", "Ton 2 3x"},
                {"sound2c.wav", "Ton 2 5x"},
                {"sound3.wav", "Ton 3"},
                {"sound3a.wav", "Ton 3 2x"},
                {"sound3b.wav", "Ton 3 3x"},
                {"sound3c.wav", "Ton 3 5x"},
                {"sound4.wav", "Ton 4"},
                {"sound4a.wav", "Ton 4 2x"},
                {"sound4b.wav", "Ton 4 3x"},
                {"sound4c.wav", "Ton 4 5x"},
                {"sound5.wav", "Ton 5"},
                {"sound5a.wav", "Ton 5 2x"},
                {"sound5b.wav", "Ton 5 3x"},
                {"sound5c.wav", "Ton 5 5x"},
                {"sound6.wav", "Ton 6"},
                {"sound6a.wav", "Ton 6 2x"},
                {"sound6b.wav", "Ton 6 3x"},
                {"sound6c.wav", "Ton 6 5x"},
                {"sound7.wav", "Ton 7"},
                {"sound7a.wav", "Ton 7 2x"},
                {"sound7b.wav", "Ton 7 3x"},
                {"sound7c.wav", "Ton 7 5x"},
        };
        // A new array is built on every call, so callers never share or change one table.
        return ret;
    }

    /**
     * For a settings-authority URI, looks up the stored "value" column and returns it parsed as a
     * URI. Any other URI, or a query that yields no row or throws, gives back the input unchanged.
     */
    private Uri uriMap(Uri uri) {
        //'settings'-Uri auf den hinterlegten Sound-Pfad abbilden
        if (uri.getAuthority().equals("settings")) {
            final String[] selectionArgs = null;
            final String sortOrder = null;
            Cursor cursor = null;
            // The cursor is declared outside the try so the finally block can close it on every
            // path, including the early return inside the try.
            try {
                final ContentResolver resolver = this.getContentResolver();
                // Only the "value" column is requested, so column index 0 in the next step is that
                // value.
                cursor = resolver.query(uri, new String[]{"value"}, null, selectionArgs, sortOrder);
                // The cursor is used only if it is non-null and has a first row; an empty result
                // falls through to returning the original URI.
                if ((cursor != null) && cursor.moveToFirst()) {
                    final String soundPath = cursor.getString(0);
                    return Uri.parse(soundPath);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "Error uriMap:" + e.getMessage());
                logError("Error uriMap:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached for non-settings URIs and whenever the lookup produced nothing.
        return uri;
    }


    /**
     * Copies the default alarm sound and each bundled sound into the shared Notifications folder
     * when the file is not already there. Because existence is checked each time, files that
     * failed earlier are tried again on the next resume.
     */
    private void checkNotificationSounds() {
        //alle Sound-Dateien direkt von der App nach /Notifications kopieren
        try {
            // The default sound is copied with its raw resource id named directly, while the
            // listed sounds are resolved by name in the loop below.
            if (this.notificationFileExist("/storage/self/primary/Notifications", "sound5ton.wav") == false) {
                this.saveasSoundResourceToNotification("/storage/self/primary/Notifications", "sound5ton.wav", "PowerAlarm Standard", R.raw.sound5ton);
            }


            // Each entry's first element is the file name to check and copy, and its second is the
            // title passed on to MediaStore.
            String[][] sound_file_array = createSoundFileArray();
            for (int i = 0; i < sound_file_array.length; i++) {
                if (this.notificationFileExist("/storage/self/primary/Notifications", sound_file_array[i][0]) == false) {
                    String filename = sound_file_array[i][0];
                    // Drops the last four characters, ".wav". For example "sound3b.wav" (11
                    // characters) becomes substring(0, 7), which is "sound3b".
                    String res = filename.substring(0, filename.length() - 4); //wav raus
                    // getIdentifier returns 0 when no raw resource has that name, so the next
                    // check skips a listed file that was not bundled instead of failing.
                    int ressound = getResources().getIdentifier("raw/" + res, null, this.getPackageName());
                    // Copy only when the resource exists; a missing resource just leaves that file
                    // out.
                    if (ressound > 0) {
                        this.saveasSoundResourceToNotification("/storage/self/primary/Notifications", sound_file_array[i][0], sound_file_array[i][1], ressound);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception ends the whole pass, so the files after the failing one are not copied
            // until the next resume.
            logError("checkNotificationSounds:"+ex.getMessage());
        }

    }



    /**
     * Judges the ring stream's volume as a share of its maximum. Both flags are cleared first so
     * an earlier result does not linger when the level has been raised.
     */
    private void checkRingtoneVolume() {
        is_volume_warning = false;
        is_volume_error = false;
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //Get the ringtone volume level
            int system_ringtone_volume_level = am.getStreamVolume(AudioManager.STREAM_RING);
            int system_ringtone_max_volume_level = am.getStreamMaxVolume(AudioManager.STREAM_RING);
            // For example, with a maximum of 7 a level of 1 gives about 0.14 and a warning, while
            // a level of 2 gives about 0.29 and no flag.
            float ringtone_level_percentage = (float) system_ringtone_volume_level / (float) system_ringtone_max_volume_level;
            // A level of 0 is checked before the percentage, so zero always counts as an error and
            // never as a warning.
            if (system_ringtone_volume_level == 0) {
                is_volume_error = true;
            } else if (ringtone_level_percentage <= 0.20) {  //Check if the ringtone volume is at most 20%
                // The limit 0.20 is inclusive: at 1 of 5 the ratio is exactly 0.2 and still warns.
                is_volume_warning = true;
            }
        }
        catch (Exception ex) {
            logError("checkRingtoneVolume:"+ex.getMessage());
        }
    }

    /**
     * Maps the current Do Not Disturb filter to at most one of four flags, after resetting all
     * four so that an earlier mode does not remain set.
     */
    private void checkInterruptionFilter() {
        is_interruption_filter_none = false;
        is_interruption_filter_priority = false;
        is_interruption_filter_alarms = false;
        is_interruption_filter_all = false;
        // getCurrentInterruptionFilter is asked again for each comparison, so the flags reflect
        // the filter at the moment each line runs.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // PRIORITY shows a "Nicht stören aktiv" warning in refreshData, ALARMS an "Alarme
        // zulässig" warning and NONE an "Alles geblockt" error. ALL is recorded but draws no row.
        if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
            is_interruption_filter_priority = true;
        }
        if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
            is_interruption_filter_alarms = true;
        }
        if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
            is_interruption_filter_all = true;
        }
        if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
            is_interruption_filter_none = true;
        }
        int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();

    }

    /**
     * Asks the support library whether Android may revoke permissions or hibernate this app when
     * it is unused, and stores the answer in is_unused_app_restrictions_disabled.
     */
    private void checkUnusedAppRestrictionsStatus() {
        // The status comes back as a future; it is read in the listener below, not here.
        final ListenableFuture<Integer> listenable = PackageManagerCompat.getUnusedAppRestrictionsStatus(getBaseContext());
        // The listener runs once the future completes. If it is already complete, it runs straight
        // away inside this call.
        listenable.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() does not block here because the listener only runs after completion.
                    // If it throws, the flag keeps its previous value.
                    int featureStatus = listenable.get();
                    // All three API levels where the feature exists mark restrictions as active
                    // (flag false), which makes refreshData add a row that opens the app details
                    // page.
                    if (featureStatus == UnusedAppRestrictionsConstants.API_30) {
                        is_unused_app_restrictions_disabled = false;
                        // Feature is implemented in PackageManager.
                    } else if (featureStatus == UnusedAppRestrictionsConstants.API_30_BACKPORT) {
                        is_unused_app_restrictions_disabled = false;
                        // Feature is implemented in the support library.
                    } else if (featureStatus == UnusedAppRestrictionsConstants.API_31) {
                        is_unused_app_restrictions_disabled = false;
                        // Feature is implemented in the support library.
                    } else if (featureStatus == UnusedAppRestrictionsConstants.DISABLED) {
                        // DISABLED, FEATURE_NOT_AVAILABLE and ERROR all count as "no
                        // restrictions", so no row is shown for them.
                        is_unused_app_restrictions_disabled = true;
                    } else if (featureStatus == UnusedAppRestrictionsConstants.FEATURE_NOT_AVAILABLE) {
                        is_unused_app_restrictions_disabled = true;
                        // Feature is not available.
                    } else if (featureStatus == UnusedAppRestrictionsConstants.ERROR) {
                        is_unused_app_restrictions_disabled = true;
                    }
                } catch (Exception e) {
                }
            }
        }, new Executor() {
            // This executor runs the listener on whichever thread completes the future, with no
            // hop to the main thread.
            @Override
            public void execute(final Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Records whether Data Saver blocks this app's background data. The flag is reset first, so it
     * ends up true only for a metered network with status ENABLED.
     */
    private void checkConnectivityManager()  {
        //Restrict background data usage
        Log.d(this.getClass().getName(), "checkConnectivityManager");
        // On an unmetered network the switch below never runs, so the flag stays false even if
        // Data Saver is switched on.
        is_restrict_background_enabled = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager.isActiveNetworkMetered()) {
            // DISABLED and WHITELISTED only log; of the three statuses, only ENABLED changes the
            // flag.
            switch (connectivityManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    Log.d(this.getClass().getName(), "checkConnectivityManager RESTRICT_BACKGROUND_STATUS_DISABLED");
                    // Data Saver is disabled.
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    Log.d(this.getClass().getName(), "checkConnectivityManager RESTRICT_BACKGROUND_STATUS_WHITELISTED");
                    // The app is allowed to bypass the Data Saver setting.
                    break;
                // ENABLED is the one status that makes refreshData add the "Mobile Hintergrund
                // Datennutzung deaktiviert" row.
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    Log.d(this.getClass().getName(), "checkConnectivityManager RESTRICT_BACKGROUND_STATUS_ENABLED");
                    // Data Saver is enabled: background data usage is blocked for this app.
                    is_restrict_background_enabled = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the Impressum screen with request code 0.
     */
    private void show_impressum() {
        Intent intent = new Intent(this, ImpressumActivity.class);
        startActivityForResult(intent, 0);
    }

    private void show_options() {
        // Opens the preferences screen without waiting for a result.
        Intent prefs = new Intent(this, PrefsActivity.class);  //Canceled wird nicht ausgewertet
        startActivity(prefs);
    }


    /**
     * Opens the system app-details page. The rows for push permission and unused-app restrictions
     * point here because those settings are changed on that page.
     */
    private void show_app_details() {
        // zeige App-Einstellungen
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package in the URI is written out literally rather than read from getPackageName.
        intent.setData(Uri.parse("package:de.zalreza.poweralarm"));
        startActivity(intent);
    }

    /**
     * Opens the fixed help URL through ACTION_VIEW, normally in a browser; it is used both by the
     * guide-link row and by the "Anleitung" button.
     */
    private void requestAnleitung() {
        //uri
        String url = "https://www.hilfe-portal.example/hilfe/android/";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the registration screen with request code 0. It is used by the no-customer-number row
     * and by the "Aktivierung hinzufügen" button.
     */
    private void requestKDNRRegister() {
        Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
        startActivityForResult(intent, 0);
    }


    /**
     * Builds a plain info row: one normal-text TextView with 5 px vertical and padding_left
     * horizontal margins, centred in its row.
     */
    private TableRow createDataRow(String inhalt, Integer tv_id) {
        // Tabellenzeile erstellen
        TableRow.LayoutParams rowlayoutparam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowlayoutparam.setMargins(padding_left, 5, padding_left, 5);

        // Textfeld erstellen und Inhalt einfügen
        TextView tx = new TextView(this);
        tx.setText(inhalt);
        tx.setLayoutParams(rowlayoutparam);
        tx.setTextAppearance(R.style.normalText);
        // Only positive ids are set, so rows built with tv_id_none carry no id and findViewById
        // can find only the location and data-date views.
        if (tv_id > 0) {
            tx.setId(tv_id);
        }

        //Zeile erstellen
        TableRow tr = new TableRow(this);
        tr.addView(tx);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return tr;
    }

    /**
     * Builds a warning row: bold black text inside a LinearLayout whose yellow background covers
     * the text and its padding, inside a padded TableRow.
     */
    private TableRow createDataRowWarning(String inhalt) {
        // Layout erstellen
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(padding_left, 0, padding_left, 0);
        // The colour sits on the inner layout rather than on the row, so the row's own padding
        // stays uncoloured around the highlight.
        ll.setBackgroundResource(R.color.yellow);

        // Tabellenzeile erstellen
        TableRow.LayoutParams rowlayoutparam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowlayoutparam.setMargins(padding_left, 10, padding_left, 10);

        // Textfeld erstellen und Inhalt einfügen
        TextView tx = new TextView(this);
        tx.setText(inhalt);
        tx.setLayoutParams(rowlayoutparam);
        tx.setTextAppearance(R.style.boldText);
        tx.setTextColor(Color.BLACK);
        ll.addView(tx);

        //Zeile erstellen
        TableRow tr = new TableRow(this);
        tr.addView(ll);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tr.setPadding(padding_left, 10, padding_left, 10);
        return tr;
    }

    /**
     * Builds an error row the same way as the warning row, only with the warning colour resource
     * as background and white text.
     */
    private TableRow createDataRowError(String inhalt) {
        // Layout erstellen
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(padding_left, 0, padding_left, 0);
        ll.setBackgroundResource(R.color.warning);

        // Tabellenzeile erstellen
        TableRow.LayoutParams rowlayoutparam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowlayoutparam.setMargins(padding_left, 10, padding_left, 10);

        // Textfeld erstellen und Inhalt einfügen
        TextView tx = new TextView(this);
        tx.setText(inhalt);
        tx.setLayoutParams(rowlayoutparam);
        tx.setTextAppearance(R.style.boldText);
        tx.setTextColor(Color.WHITE);
        ll.addView(tx);

        //Zeile erstellen
        TableRow tr = new TableRow(this);
        tr.addView(ll);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tr.setPadding(padding_left, 10, padding_left, 10);
        return tr;
    }

    /**
     * Builds the bold grey header row for one customer entry. The text is "Kundennummer: " plus
     * getKDNR, with the name on a second line when it is non-empty.
     */
    private TableRow createDataKdnrHeaderRow(final KundenNr aktuelle_kdnr) {
        String kundennummer;
        TextView tx_kdnr;

        // Tabellenzeile erstellen
        TableRow.LayoutParams rowlayoutparam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // The right margin is 0 here, unlike the info rows, so the text lines up with the grey
        // layout's own right padding.
        rowlayoutparam.setMargins(padding_left, 10, 0, 10);

        // Layout erstellen
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(padding_left, 0, padding_left, 0);
        ll.setBackgroundResource(R.color.lightgreyColor);

        // Textfeld erstellen und Inhalt einfügen
        TableRow tr = new TableRow(this);
        tx_kdnr = new TextView(this);
        tx_kdnr.setSingleLine(false);
        kundennummer = "Kundennummer: " + aktuelle_kdnr.getKDNR();
        // An empty name adds no second line, so the row then shows only the number.
        if (!aktuelle_kdnr.getName().isEmpty()) {
            kundennummer += "\n" + aktuelle_kdnr.getName();
        }
        tx_kdnr.setText(kundennummer);
        tx_kdnr.setLayoutParams(rowlayoutparam);
        tx_kdnr.setTextAppearance(R.style.boldText);
        ll.addView(tx_kdnr);

        //Zeile erstellen
        tr.addView(ll);
        tr.setPadding(padding_left, 10, padding_left, 10);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // A swipe either way asks whether to remove this entry. aktuelle_kdnr is final so that
        // both callbacks capture the entry of this row.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(AppStatus.context) {
            public void onSwipeRight() {
                confirmKDNRdelete(aktuelle_kdnr);
            }

            public void onSwipeLeft() {
                confirmKDNRdelete(aktuelle_kdnr);
            }

        };

        // The touch listener sits on the whole row, so a swipe anywhere on it counts.
        tr.setOnTouchListener(onSwipeTouchListener);
        return tr;
    }

    /**
     * Opens the store page for the speech engine only when isGoogleTTSInstalled finds no match.
     */
    private void checkTTS() {

        if (!isGoogleTTSInstalled()) {
            installGoogleTTS();
        }


    }

    /**
     * Lists every activity that handles the TTS data-check action and returns true once one of
     * them belongs to the package name compared below.
     */
    private boolean isGoogleTTSInstalled() {
        Intent ttsIntent = new Intent();
        ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // GET_META_DATA asks for metadata as well; only each activity's package name is read.
        List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(
                ttsIntent, PackageManager.GET_META_DATA);

        boolean isTTSInstalled = false;
        for (ResolveInfo info : list) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            // Exact match on one package name, so any other TTS engine still counts as not
            // installed.
            if (packageName.equals( "com.google.android.tts" )){
                isTTSInstalled = true;
                break;
            }
        }

        return isTTSInstalled;
    }

    private void installGoogleTTS() {
        // Relies on a handler for market: URIs being installed; the URI selects the details page
        // of the same package that isGoogleTTSInstalled looks for.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.google.android.tts")));
    }

    /**
     * Opens the system text-to-speech settings through their action string.
     */
    private void openTTSSettingsToInstallUnsupportedLanguage(){

        Intent installIntent = new Intent();
        installIntent.setAction("com.android.settings.TTS_SETTINGS");

        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
    }


    /**
     * Asks before removing a customer entry. "JA" only sends a request; the table changes once one
     * of the registered receivers triggers a redraw.
     */
    private void confirmKDNRdelete(final KundenNr aktuelle_kdnr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Soll die Kundennummer " + aktuelle_kdnr.getKDNR() + " entfernt werden?");
        // Cancelable, so back or a tap outside closes the dialog without sending anything.
        builder.setCancelable(true);

        builder.setPositiveButton("JA", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The receiver of ACTION_UNREGISTER gets the number under the package-prefixed
                    // extra key; the key must match on the receiving side.
                    Intent intent = new Intent("ACTION_UNREGISTER");
                    intent.putExtra("de.zalreza.poweralarm.PARAMETER_KDNR", aktuelle_kdnr.getKDNR());
                    // Sent through LocalBroadcastManager, so only in-process receivers registered
                    // for ACTION_UNREGISTER get it.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                    logError(ex.getMessage());
                }
                // The dialog is closed whether or not the broadcast threw.
                dialog.cancel();
            }
        });

        builder.setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Asks for confirmation before requesting that all database tables be cleared. The message
     * says this is only to be done when support asks for it.
     */
    private void confirmDBdelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Nur auf Anweisung vom Support\n Soll die Datenbank geleert werden?");
        builder.setCancelable(true);

        builder.setPositiveButton("JA", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The local broadcast carries no extras; which tables are cleared is decided
                    // by its receiver.
                    Intent intent = new Intent("ACTION_DB_DELETEALLTABLES");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                    logError(ex.getMessage());
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Builds an indented info row with a fixed 30 px left margin and 5 px vertical margins.
     */
    private TableRow createDataKdnrRow(String inhalt) {
        // Tabellenzeile erstellen
        TableRow.LayoutParams rowlayoutparam = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        rowlayoutparam.setMargins(30, 5, 0, 5);

        // Textfeld erstellen und Inhalt einfügen
        TextView tx = new TextView(this);
        tx.setText(inhalt);
        tx.setLayoutParams(rowlayoutparam);
        tx.setTextAppearance(R.style.normalText);

        //Zeile erstellen
        TableRow tr = new TableRow(this);
        tr.addView(tx);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return tr;
    }


    /**
     * Checks whether a sound file already exists before copying. An empty storagePath selects the
     * app's own external Notifications directory instead of the given folder.
     */
    private boolean notificationFileExist(String storagePath, String fname) {
        //prüft vor dem dump ob das file schon auf dem Handy existiert
        File file;

        // Uses the same path rule as saveasSoundResourceToNotification, so the existence check and
        // the copy always look at the same file.
        if (storagePath.isEmpty()) {
            file = new File(this.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), fname);
        } else {
            file = new File(storagePath, fname);
        }
        return file.exists();
    }


    /**
     * Copies a raw sound resource to the chosen folder and then registers it as a notification
     * sound. Returns false only when reading or writing fails; a failure while registering is
     * logged and still returns true.
     */
    private boolean saveasSoundResourceToNotification(String storagePath, String fname, String mytitle, int ringSoundID) {
        //schreibt ein Resource-Sound in das Verzeichnis um es für alle App's zu Verwenden

        byte[] buffer;
        try {
            Resources res = this.getBaseContext().getResources();
            InputStream in_s = res.openRawResource(ringSoundID);
            // The buffer is sized from available() and filled with a single read call.
            buffer = new byte[in_s.available()];
            // A read failure returns false before any file is created.
            in_s.read(buffer);
            in_s.close();
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "read file Error:" + e.getMessage());
            return false;
        }


        File file;
        // Same path rule as notificationFileExist: an empty path means the app's own external
        // Notifications directory.
        if (storagePath.isEmpty()) {
            file = new File(this.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), fname);
        } else {
            file = new File(storagePath, fname);
        }

        try {

            // FileOutputStream overwrites any existing file with that name;
            // checkNotificationSounds only calls this method when the file is missing.
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e(this.getClass().getName(), "copy ERROR 1: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "copy ERROR 2: " + e.getMessage());
            return false;
        }


        try {
            ContentValues value = new ContentValues();
            // The flags mark the file as a notification sound only, not as ringtone, alarm or
            // music, so sound pickers list it under notifications.
            value.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            value.put(MediaStore.MediaColumns.TITLE, mytitle);
            value.put(MediaStore.MediaColumns.DISPLAY_NAME, fname);
            value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
            value.put(MediaStore.MediaColumns.ARTIST, "PowerAlarm");
            value.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            value.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            value.put(MediaStore.Audio.Media.IS_ALARM, false);
            value.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // A MediaStore row is inserted only for an explicit folder; files in the app's own
            // directory are left out of MediaStore.
            if (!storagePath.isEmpty()) {
                this.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, value);
            }

            //Media-ScanFile
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan intent names the written file by its file URI.
            scanFileIntent.setData(Uri.fromFile(file));
            // The scan request goes out through LocalBroadcastManager, so it reaches only
            // receivers in this process.
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "copy ERROR 3: " + e.getMessage());
            logError("copy ERROR 3: " + e.getMessage());
            //avoid crash
        }

        // Reached even when the MediaStore step threw, because its catch only logs.
        return true;
    }

    /**
     * Returns how many error entries are stored, or 0 if the database call throws.
     */
    private Long getErrorCountInDataBase() {

        // The 0 default makes refreshData skip the submission button whenever counting fails.
        Long row_count = Long.valueOf(0);
        try {
            row_count = ErrorDatabase.getDatabaseInstance(this).errorDao().getCount();
            // The singleton is released right after counting, so each refresh opens and closes the
            // database once.
            ErrorDatabase.destroyInstance();
        }
        catch (Exception ex) {
            Log.e(this.getClass().getName(), Objects.toString(ex.getMessage()));
        }

        return row_count;
    }


    /**
     * Clears the table and rebuilds it in a fixed order: info rows, the ID checks, warning and
     * error rows from the check flags, customer headers, the error-submission button, then the
     * fixed buttons. hinweise_vorhanden records whether certain hint rows were added; if so, a
     * guide-link row follows them.
     */
    public void refreshData() {
        Button button;
        TableRow tr;
        String android_build;
        int android_build_number;
        KundenNr aktuelle_kdnr;

        Log.d(this.getClass().getName(), "refreshData");

        // Everything is removed first, so repeated calls never stack rows, and the two id-bearing
        // views exist at most once each.
        tablelayout.removeAllViews(); //immer alles löschen

        //aktuelle Version
        android_build = Build.VERSION.RELEASE;
        // The row shows the release name followed by the API level, for example "Android: 13
        // (33)".
        android_build_number = Build.VERSION.SDK_INT;

        // Both version rows print the version name and code; only the suffix depends on the flag.
        if (is_huawei_version == true) {
            tablelayout.addView(createDataRow(String.format("Version: %s  (%s)   Huawei Edition", PowerAlarm.getVersionName(this), PowerAlarm.getVersionCode(this)), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            tablelayout.addView(createDataRow(String.format("Version: %s  (%s)", PowerAlarm.getVersionName(this), PowerAlarm.getVersionCode(this)), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Info rows use tv_id_none, so they get no view id.
        tablelayout.addView(createDataRow(String.format("Android: %s  (%s)", android_build, android_build_number), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only a UID longer than 20 characters is shown, cut to its first 20 plus "...". For
        // example, 36 characters show 20 and "...", while exactly 20 characters show "keine
        // Daten".
        if (PowerAlarm.getUID(this).length() > 20) {
            tablelayout.addView(createDataRow(String.format("ID-1: %s...", PowerAlarm.getUID(this).substring(0, 20)), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            tablelayout.addView(createDataRow(String.format("ID-1: keine Daten"), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The token row follows the same rule: more than 20 characters are shortened to 20 plus
        // "...", anything else shows "keine Daten".
        if (PowerAlarm.getDeviceToken(this).length() > 20) {
            tablelayout.addView(createDataRow(String.format("ID-2: %s...", PowerAlarm.getDeviceToken(this).substring(0, 20)), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            tablelayout.addView(createDataRow(String.format("ID-2: keine Daten"), tv_id_none), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // This row gets tv_id_data_date, so the websocket receivers can later rewrite it in place.
        tablelayout.addView(createDataRow(String.format("Daten vom: %s", PowerAlarm.lastData), tv_id_data_date), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //Feld mit LocationData wird zur GPS Info genutzt
        String gps_text = "";
        Location location;
        // Compares the availability state with the four PowerAlarm constants via equals. Any other
        // value shows "GPS Error!", and only the online state reads actual coordinates.
        if (PowerAlarm.get_location_available().equals(PowerAlarm.location_norights)) {
            gps_text = "GPS global deaktiviert / keine Rechte!";
        } else if (PowerAlarm.get_location_available().equals(PowerAlarm.location_offline)) {
            gps_text = "GPS OFFLINE!";
        } else if (PowerAlarm.get_location_available().equals(PowerAlarm.location_online)) {
            location = new Location("dummy");
            location = PowerAlarm.get_location();
            gps_text = String.format("Koordinaten: Lat: %.5f   Long: %.5f", location.getLatitude(), location.getLongitude());
        } else if (PowerAlarm.get_location_available().equals(PowerAlarm.location_unknown)) {
            gps_text = "GPS unbekannt!";
        } else {
            gps_text = "GPS Error!";
        }
        // Whatever text was chosen, the row gets tv_id_location, so a later location broadcast
        // replaces it with coordinates.
        tablelayout.addView(createDataRow(gps_text, tv_id_location), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        //Prüfung: bis 20 Zeichen ist ID nicht ok
        if (PowerAlarm.getDeviceToken(this).length() <= 20) {
            // A token of 20 characters or fewer adds an "ID-2: Fehler" row, and an empty token
            // gives the same text.
            if (PowerAlarm.getDeviceToken(this).isEmpty()) {
                tablelayout.addView(createDataRowError(String.format("ID-2: Fehler")), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                tablelayout.addView(createDataRowError(String.format("ID-2: Fehler")), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        // Only a fully empty UID counts as unregistered; a short non-empty UID shows "keine Daten"
        // above but gets no error row.
        if (PowerAlarm.getUID(this).isEmpty()) {
            tablelayout.addView(createDataRowError("ID-1: nicht registriert"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        //Interruption
        boolean hinweise_vorhanden = false;
        // The interruption-filter rows use the flags from checkInterruptionFilter; at most one of
        // the three rows appears and each one sets hinweise_vorhanden.
        if (is_interruption_filter_none) {
            tablelayout.addView(createDataRowError("Alles geblockt!"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }
        if (is_interruption_filter_priority) {
            tablelayout.addView(createDataRowWarning("Nicht stören aktiv!"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }
        if (is_interruption_filter_alarms) {
            tablelayout.addView(createDataRowWarning("Alarme zulässig!"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }

        //Lautstärke
        if (is_volume_error) {
            // The volume rows do not set hinweise_vorhanden, so on their own they do not add the
            // guide-link row, although their text refers to the guides.
            tablelayout.addView(createDataRowError("Klingelton-Lautstärke 0%!\nAnleitungen beachten"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Error and warning exclude each other because checkRingtoneVolume sets at most one of
        // them.
        if (is_volume_warning) {
            tablelayout.addView(createDataRowWarning("Klingelton-Lautstärke niedrig!\nAnleitungen beachten"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }


        // Tapping the row opens the alarm channel settings, which exist from API 26 on; below that
        // show_setting_channel_alarm does nothing.
        if (is_alarmchannel_BypassDnd == false) {
            tr = createDataRowError("'Nicht stören' in Benachrichtigungen\nAlarm aktivieren!");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_alarm();
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }

        if (is_infochannel_BypassDnd == false) {
            tr = createDataRowWarning("'Nicht stören' in Benachrichtigungen\nInfo aktivieren!");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_info();
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }

        //Alarmton vorhanden
        if (is_alarmsound_missing) {
            // The only output of is_alarmsound_missing: an error row that also sets
            // hinweise_vorhanden.
            tablelayout.addView(createDataRowError("Alarmton nicht vorhanden!\nUnbedingt neu auswählen bzw.\nApp neu installieren!"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }

        //Akku Optimierung
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            tr = createDataRowError("Akku Optimierung aktiv\n=> deaktiveren");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
                    }
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }


        //Background Restriktion
        if (Build.VERSION.SDK_INT >= 28) {
            // isBackgroundRestricted exists from API 28, hence the version check; any exception
            // here only skips this row.
            try {
                ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                // Unlike most rows, this one sets hinweise_vorhanden before the row is built.
                if (activityManager.isBackgroundRestricted()) {
                    hinweise_vorhanden = true;
                    tr = createDataRowError("Backgroundrestrictions aktiv\n=> deaktiveren");
                    tr.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                                Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
                            }
                        }
                    });
                    tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
            }
        }


        // Skipped while is_huawei_version is true, which onResume sets before every redraw; the
        // block only runs when the flag is false.
        if (is_huawei_version == false) {
            //Google Play-Dienste
            try {
                // isGooglePlayServicesAvailable returns a ConnectionResult code; SUCCESS adds
                // nothing and every other code adds exactly one error row.
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
                // Five codes get their own text and any other non-success code gets "Google
                // Play-Dienste Fehler".
                if (status != ConnectionResult.SUCCESS) {
                    if (status == ConnectionResult.SERVICE_MISSING) {
                        tablelayout.addView(createDataRowError("Google Play-Dienste fehlen"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else if (status == ConnectionResult.SERVICE_UPDATING) {
                        tablelayout.addView(createDataRowError("Google Play-Dienste Updaten"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        tablelayout.addView(createDataRowError("Google Play-Dienste Update notwendig"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else if (status == ConnectionResult.SERVICE_DISABLED) {
                        tablelayout.addView(createDataRowError("Google Play-Dienste deaktiviert"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else if (status == ConnectionResult.SERVICE_INVALID) {
                        tablelayout.addView(createDataRowError("Google Play-Dienste ungültig"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    } else {
                        tablelayout.addView(createDataRowError("Google Play-Dienste Fehler"), new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    }
                }
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "isGooglePlayServicesAvailable Error:" + ex.getMessage());
                logError("isGooglePlayServicesAvailable Error:" + ex.getMessage());
            }

            //Push Nachrichten erlaubt?
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // POST_NOTIFICATIONS is a runtime permission from API 33 on, so the check is
                // limited to that level. Tapping the row opens the app details page, where it can
                // be granted.
                if (ContextCompat.checkSelfPermission(InfoActivity.this,
                        android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    tr = createDataRowError("Push Nachrichten deaktiviert");
                    tr.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            show_app_details();  //android lässt nur in den App-Einstellungen
                        }
                    });
                    tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    Log.e(this.getClass().getName(), "!! PUSH nicht möglich");
                }
            }

        }


        //Unused App
        if (is_unused_app_restrictions_disabled == false) {
            // Shown when checkUnusedAppRestrictionsStatus found the feature active. The tap opens
            // app details, where unused-app handling is switched off.
            tr = createDataRowError("Berechtigung für ungenutze App aktiv\n=> deaktiveren");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    show_app_details();
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            hinweise_vorhanden = true;
        }

        //Netzdaten eingeschränkt
        if (is_restrict_background_enabled == true) {
            // Data-saver row; it opens this app's background-data settings, and it does not set
            // hinweise_vorhanden.
            tr = createDataRowError("Mobile Hintergrund Datennutzung deaktiviert");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                        // The package URI limits the settings screen to this app's entry.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
                        }
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
                        logError("is_restrict_background_enabled Error:" + ex.getMessage());
                    }
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        //Standortrechte
        if (get_use_gps_geofence(getBaseContext()) == true) {
            // Checked only when the use_gps_geofence preference is on. Precise location is checked
            // first; background location is checked only after precise location is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                tr = createDataRowError("Fehler: Standortzugriff genau");
                tr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent("de.zalreza.poweralarm.ACTION_ASK_ACCESS_FINE_LOCATION");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception ex) {
                            Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                            logError(ex.getMessage());
                        }
                    }
                });
                tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                hinweise_vorhanden = true;
            } else {
                // ACCESS_BACKGROUND_LOCATION exists from API 29, so earlier versions never show
                // the "immer" row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The tap sends a local broadcast and leaves the permission request to its
                    // receiver, since this screen does not ask for it itself.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        tr = createDataRowError("Fehler: Standortzugriff immer");
                        tr.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent("de.zalreza.poweralarm.ACTION_ASK_ACCESS_BACKGROUND_LOCATION");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                } catch (Exception ex) {
                                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                                    logError(ex.getMessage());
                                }
                            }
                        });
                        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        hinweise_vorhanden = true;
                    }
                }
            }
        }


        //nur bei Fehler-Hinweise
        if (hinweise_vorhanden == true) {
            // Added once, after all hint rows, when at least one of them set hinweise_vorhanden;
            // tapping opens the help page.
            tr = createDataRowWarning("Anleitungen beachten!");
            tr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestAnleitung();
                }
            });
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        //Daten ausgeben
        int i;
        // A failure while listing customers is logged and the rest of the table is still built.
        try {
            // One header row per entry in PowerAlarm.kunden, in list order; swiping a header asks
            // whether to remove that entry.
            for (i = 0; i < PowerAlarm.kunden.size(); i++) {
                aktuelle_kdnr = PowerAlarm.kunden.get(i); //aktuelle Kundennummer
                tr = createDataKdnrHeaderRow(aktuelle_kdnr);
                tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            if (this.is_connectivity_online == true) {
                // An empty list shows a tappable error row leading to registration, but only while
                // online, because going offline does not remove this row.
                if (PowerAlarm.kunden.size() == 0) {
                    //Button mit Hinweis
                    tr = createDataRowError("Keine Kundennummer aktiviert!");
                    tr.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            requestKDNRRegister();
                        }
                    });
                    tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "Error:" + ex.getMessage());
            logError("Error:" + ex.getMessage());
        }

        //warten auf Netzwerk
        if (this.is_connectivity_online == true) {
            //Hinweise / Fehler senden - wenn Network vorhanden
            Long count_log = getErrorCountInDataBase();
            // The button appears only while online and when at least one error is stored; its
            // label shows the count, for example "(Anzahl: 3)".
            if (count_log > 0) {
                // The tap only sends ACTION_SEND_ERRORS locally; the sending and any later recount
                // happen elsewhere.
                button = new Button(this);
                button.setText("=> Hinweise / Fehler übermitteln (Anzahl: "+count_log+")");
                button.setBackgroundResource(R.color.warning_light);
                button.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent("ACTION_SEND_ERRORS");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } catch (Exception ex) {
                            Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                            logError(ex.getMessage());
                        }
                    }
                });
                tr = new TableRow(this);
                tr.setPadding(50, 30, 50, 0);
                tr.addView(button);
                tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // This tag lets the offline receiver remove just this row without a redraw.
                tr.setTag(TAG_ERRORS_IN_DATABASE);
                tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        //Button "Aktivierung hinzufügen"
        button = new Button(this);
        // The fixed buttons that follow appear on every refresh whatever the checks found, each in
        // its own row with 50 px side padding.
        button.setText("Aktivierung hinzufügen");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                requestKDNRRegister();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //Einstellungen
        button = new Button(this);
        button.setText("Einstellungen");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                show_options();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //App Einstellungen
        button = new Button(this);
        button.setText("App-Einstellungen");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                show_app_details();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The four channel buttons open per-channel settings, which exist from API 26 on, so older
        // versions get none of them.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Button Benachrichtigungen
            button = new Button(this);
            button.setText("Benachrichtigungen Alarm");
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_alarm();
                }
            });
            tr = new TableRow(this);
            tr.setPadding(50, 30, 50, 0);
            tr.addView(button);
            tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            //Button Benachrichtigungen Info
            button = new Button(this);
            button.setText("Benachrichtigungen Info");
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_info();
                }
            });
            tr = new TableRow(this);
            tr.setPadding(50, 30, 50, 0);
            tr.addView(button);
            tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            //Button Benachrichtigungen Messenger
            button = new Button(this);
            button.setText("Benachrichtigungen Messenger");
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_messenger();
                }
            });
            tr = new TableRow(this);
            tr.setPadding(50, 30, 50, 0);
            tr.addView(button);
            tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            //Button Benachrichtigungen Termin
            button = new Button(this);
            button.setText("Benachrichtigungen Termin");
            button.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    show_setting_channel_termin();
                }
            });
            tr = new TableRow(this);
            tr.setPadding(50, 30, 50, 0);
            tr.addView(button);
            tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }


        //Impressum
        button = new Button(this);
        button.setText("Impressum");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                show_impressum();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //TestPush
        //Button mit Hinweis
        final Button button_testpush;
        // Both test-push buttons start disabled when the device token is empty, since no push
        // could be delivered without one.
        button_testpush = new Button(this);
        // Only an empty token disables the button; a short non-empty token, flagged as an error
        // above, still leaves it enabled.
        if (PowerAlarm.getDeviceToken(this).isEmpty()) {
            button_testpush.setEnabled(false);
        } else {
            button_testpush.setEnabled(true);
        }
        button_testpush.setText("Test-Push (Alarm) (drücken und App schließen)");
        button_testpush.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Disabled on click to block repeated sends until the delayed re-enable runs.
                button_testpush.setEnabled(false);
                try {
                    Intent intent = new Intent("ACTION_TESTPUSH");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                    logError(ex.getMessage());
                }
                //Initializing Handler object and delayed execution of code
                Handler handler = new Handler();
                // The Handler is created on the click's thread, the main thread, so the re-enable
                // also runs there and may touch the view.
                Runnable activateButton = new Runnable() {
                    public void run() {
                        button_testpush.setEnabled(true);//enable button after 30 sec
                    }
                };
                // 30 * 1000 = 30000 ms, so the button stays disabled for 30 seconds after a tap.
                long delay = 30 * 1000;//delay = 30 sec in ms
                // If refreshData rebuilds the table within those 30 seconds, the new button starts
                // from the token check, and the runnable enables the button it captured.
                handler.postDelayed(activateButton, delay); // scheduler for delayed execution
            }
        });
        TableRow tr_testpush = new TableRow(this);
        tr_testpush.setPadding(50, 30, 50, 0);
        tr_testpush.addView(button_testpush);
        tr_testpush.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr_testpush, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //TestPush Info
        //Button mit Hinweis
        final Button button_testpushinfo;
        // Same pattern as the alarm test push, but it sends ACTION_TESTPUSH_INFO and has its own
        // 30-second lock.
        button_testpushinfo = new Button(this);
        if (PowerAlarm.getDeviceToken(this).isEmpty()) {
            button_testpushinfo.setEnabled(false);
        } else {
            button_testpushinfo.setEnabled(true);
        }
        button_testpushinfo.setText("Test-Push (Info) (drücken und App schließen)");
        button_testpushinfo.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Each button disables only itself, so both test pushes can be sent one after the
                // other without waiting.
                button_testpushinfo.setEnabled(false);
                try {
                    Intent intent = new Intent("ACTION_TESTPUSH_INFO");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                    logError(ex.getMessage());
                }
                //Initializing Handler object and delayed execution of code
                Handler handler = new Handler();
                Runnable activateButton = new Runnable() {
                    public void run() {
                        button_testpushinfo.setEnabled(true);//enable button after 30 sec
                    }
                };
                long delay = 30 * 1000;//delay = 30 sec in ms
                handler.postDelayed(activateButton, delay); // scheduler for delayed execution
            }
        });
        TableRow tr_testpushinfo = new TableRow(this);
        tr_testpushinfo.setPadding(50, 30, 50, 0);
        tr_testpushinfo.addView(button_testpushinfo);
        tr_testpushinfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr_testpushinfo, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        //Info im Web
        button = new Button(this);
        button.setText("Anleitung");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                requestAnleitung();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //Agb
        button = new Button(this);
        button.setText("AGB");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The AGB and Datenschutz buttons pass their codes to DialogActivity.createDialog
                // as they stand, with the application context.
                DialogActivity.createDialog(16, null, "", getApplicationContext());
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //Datenschutz
        button = new Button(this);
        button.setText("Datenschutz");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                DialogActivity.createDialog(17, null, "", getApplicationContext());
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 0);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //Button DB Delete
        button = new Button(this);
        button.setText("Datenbank leeren");
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Goes through confirmDBdelete, so nothing is sent until the user confirms with
                // "JA".
                confirmDBdelete();
            }
        });
        tr = new TableRow(this);
        tr.setPadding(50, 30, 50, 30);
        tr.addView(button);
        tr.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tablelayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * The four channel-settings helpers differ only in the channel id read from string resources;
     * below API 26 they do nothing.
     */
    private void show_setting_channel_alarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
            // The channel id comes from a string resource, so it must match the id under which the
            // channel was created.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.default_notification_channel_alarm_id));
            startActivity(intent);
        }
    }

    private void show_setting_channel_info() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.default_notification_channel_info_id));
            startActivity(intent);
        }
    }

    private void show_setting_channel_messenger() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.default_notification_channel_messenger_id));
            startActivity(intent);
        }
    }

    private void show_setting_channel_termin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.default_notification_channel_termin_id));
            startActivity(intent);
        }
    }


    /**
     * Reads the use_gps_geofence flag from the default shared preferences; when the key is missing
     * it gives false and no location rows appear.
     */
    private static boolean get_use_gps_geofence(Context context) {
        boolean x = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_gps_geofence", false);
        return x;
    }


}

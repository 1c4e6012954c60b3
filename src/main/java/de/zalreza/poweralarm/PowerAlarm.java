/*
 * Runs the app's main tabbed screen and acts as the process-wide hub for shared state and
 * preference access. onCreate starts and binds BackendService and starts FeedbackDialogService. It
 * registers local broadcast receivers for location status and for a multi-step permission flow,
 * builds six tabs and hides some of them according to stored flags. It then opens the consent and
 * registration screens when needed, schedules a daily keep-alive worker and creates notification
 * channels. onStart routes launch-intent extras to a tab or a feedback dialog and starts a
 * location service; onStop and onDestroy stop what the earlier steps started. Other classes reach
 * the activity through static fields, the static main-thread handler that shows, hides or selects
 * tabs, and static getters and setters over the default SharedPreferences.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Extends TabActivity, so each tab hosts its own child activity started from an Intent in
 * onCreate, and getTabHost() supplies the TabHost that the static handler and the tab helpers work
 * on.
 */
public class PowerAlarm extends TabActivity {



    /**
     * Holds the application context, assigned in onCreate. It stays null until the first onCreate,
     * so any code reading it earlier gets null. The broadcast and dialog code in this class uses
     * it to reach LocalBroadcastManager.
     */
    public static Context mContext;

    /**
     * Decides which location service onStart starts and onDestroy stops, and whether the
     * messaging-token block in onCreate runs. onCreate sets it to true before any of those
     * branches read it.
     */
    private boolean is_huawei_version = false;

    public static String lastData = "";
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION = 100;
    /**
     * Holds one of the location_* codes. onStart resets it to location_unknown, and the three
     * status receivers overwrite it as broadcasts arrive; get_location_available exposes it.
     */
    private static Integer current_location_available;
    /**
     * A single Location object created in onCreate and then changed in place by
     * br_location_update. Callers of get_location that keep the reference therefore see later
     * coordinates without calling again.
     */
    private static Location currentlocation;
    /**
     * some preferences
     **/
    public static final String PREFS_DB_LASTCHECK = "PREFS_DB_LASTCHECK";
    /**
     * Preference key that holds the app versionCode for which the notification channels were last
     * recorded as checked; get_channels_checked compares it with the installed versionCode.
     */
    public static final String PREFS_CHANNELS_CHECK = "PREFS_CHANNELS_CHECK";

    /**
     * Serves both as the tag and as the unique work name of the periodic keep-alive job, so
     * enqueueUniquePeriodicWork can find an existing job under this name.
     */
    public static final String WORKER_SET_KEEPALIVE = "WORKER_SET_KEEPALIVE";

    /**
     * When greater than zero, the tab-flag, status and db-check accessors below write debug log
     * lines; at the default of zero they stay silent.
     */
    public static Integer debug_level = 0;

    /**
     * Tabs
     **/
    public static TabHost tabHost;

    /**
     * Static lists shared across the process and created empty. This class never fills or reads
     * them; they live here so the tab activities and services have one common place for their
     * data.
     */
    public static ArrayList<KundenNr> kunden = new ArrayList<>();
    public static ArrayList<Events> events = new ArrayList<>();
    public static ArrayList<TriggerGruppen> triggeralarm = new ArrayList<>();
    public static ArrayList<DeviceMessage> devicemessages = new ArrayList<>();
    public static ArrayList<Statusdetails> statusdetails = new ArrayList<>();
    public static ArrayList<FeedbackText> feedbacktext = new ArrayList<>();
    public static ArrayList<MessengerGruppen> messenger_gruppen = new ArrayList<>();
    public static ArrayList<MessengerMessage> messenger_messages = new ArrayList<>();
    public static ArrayList<TerminData> termine = new ArrayList<>();
    public static ArrayList<TerminGruppe> terminpflege = new ArrayList<>();

    /**
     * Tab indexes. They must match the order of the addTab calls in onCreate, because the handler
     * and the enable/disable helpers address tabs by position. For example, tab_messenger = 4
     * selects the fifth tab added, "messenger".
     */
    public static Integer tab_uebersicht = 0;
    public static Integer tab_triggeralarm = 1;
    public static Integer tab_info = 2;
    public static Integer tab_fahrzeug = 3;
    public static Integer tab_messenger = 4;
    public static Integer tab_termine = 5;

    /**
     * Message codes for the static handler, passed in msg.what. A code with no branch in
     * handleMessage is only logged and handed to the base Handler.
     */
    public static Integer handler_enable_tab_triggeralarm = 1;
    public static Integer handler_disable_tab_triggeralarm = 2;
    public static Integer handler_enable_tab_fahrzeuge = 3;
    public static Integer handler_disable_tab_fahrzeuge = 4;
    public static Integer handler_setCurrentTab_tab_uebersicht = 5;
    public static Integer handler_enable_tab_status = 6;
    public static Integer handler_disable_tab_status = 7;
    public static Integer handler_setCurrentTab_tab_messenger = 8;
    public static Integer handler_setCurrentTab_tab_termine = 9;
    public static Integer handler_enable_tab_messenger = 12;
    public static Integer handler_disable_tab_messenger = 13;

    /**
     * Dialoge Versionen
     **/
    public static String datenschutz_version = "2";
    /**
     * Appended to the acceptance preference keys. With agb_version "1" the key is "agb_1", so
     * raising the version makes an earlier acceptance stop counting and brings the dialog back in
     * onCreate.
     */
    public static String agb_version = "1";
    public static String geofence_status_2 = "2";
    public static String geofence_status_6 = "6";

    /**
     * Standort
     **/
    public static Integer location_unknown = 0;
    public static Integer location_norights = 1;
    public static Integer location_offline = 2;
    public static Integer location_online = 3;

    /**
     * True between onResume and onPause, so other code can test whether this screen is currently
     * in the foreground.
     */
    protected static boolean isVisible = false;


    /**
     * Only logs connect and disconnect and keeps no reference to the binder. The binding ties
     * BackendService to this activity until unbindService runs in onDestroy.
     */
    private ServiceConnection connection_backendservice = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            Log.d(PowerAlarm.class.getName(), "ServiceConnection onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(PowerAlarm.class.getName(), "ServiceConnection onServiceDisconnected");
        }
    };

    /**
     * Copies the coordinates from a LOCATION_UPDATE broadcast into the shared currentlocation
     * object.
     */
    private BroadcastReceiver br_location_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present. A broadcast carrying only one of them is ignored, so
            // latitude and longitude are never updated separately and the 0 defaults below are
            // never used.
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE") && intent.hasExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE")) {
                // The extras are read as floats, so the stored position has float precision,
                // roughly seven significant digits.
                currentlocation.setLatitude(intent.getFloatExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", 0));
                currentlocation.setLongitude(intent.getFloatExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", 0));
            }
        }
    };

    /**
     * This receiver and the next two each map one status broadcast to a location_* code: NORIGHTS
     * to 1, OFFLINE to 2 and ONLINE to 3.
     */
    private BroadcastReceiver br_location_norights = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            current_location_available = location_norights;
        }
    };

    private BroadcastReceiver br_location_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            current_location_available = location_offline;

        }
    };

    private BroadcastReceiver br_location_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            current_location_available = location_online;

        }
    };


    /**
     * Requests the storage permission on behalf of any component that sends
     * WRITE_EXTERNAL_STORAGE. It has to run in this receiver because requestPermissions needs an
     * Activity.
     */
    private BroadcastReceiver br_request_permission_external_storage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityCompat.requestPermissions(PowerAlarm.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5000);

        }
    };


    /**
     * Entry point of the fine-location permission flow. If the system advises a rationale, it
     * sends ACCESS_INFO_FINE_LOCATION, which br_show_info_request_permission_access_fine_location
     * turns into an explanation dialog. Otherwise it sends ACTION_REQUEST_ACCESS_FINE_LOCATION,
     * which br_request_permission_access_fine_location turns into the system prompt. Both paths
     * are local broadcasts received by this same activity.
     */
    private BroadcastReceiver br_ask_permission_access_fine_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // shouldShowRequestPermissionRationale returns true after the user has denied the
            // permission once without choosing not to be asked again. That is the case in which
            // the explanation dialog is shown first.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    Intent mIntent = new Intent("de.zalreza.poweralarm.ACCESS_INFO_FINE_LOCATION");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                    logError(e.getMessage());
                }
            } else {
                try {
                    Intent mIntent = new Intent("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_FINE_LOCATION");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                    logError(e.getMessage());
                }

            }

        }
    };


    /**
     * Same two-way branch as the fine-location flow, for ACCESS_BACKGROUND_LOCATION: it sends
     * ACCESS_INFO_BACKGROUND_LOCATION when a rationale is advised, otherwise
     * ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION.
     */
    private BroadcastReceiver br_ask_permission_access_background_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {


                try {
                    Intent mIntent = new Intent("de.zalreza.poweralarm.ACCESS_INFO_BACKGROUND_LOCATION");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                    logError(e.getMessage());
                }

            } else {

                try {
                    Intent mIntent = new Intent("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                    logError(e.getMessage());
                }

            }
        }
    };


    /**
     * Final step of the fine-location flow, reached either directly from the ask receiver or from
     * the dialog's Ok button.
     */
    private BroadcastReceiver br_request_permission_access_fine_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "br_request_permission_access_fine_location A");
            // Uses request code 50. onRequestPermissionsResult acts only on code 100, so the
            // result of this request is only delivered and nothing more.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    50);
        }
    };

    private BroadcastReceiver br_request_permission_access_background_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    50);

        }
    };


    /**
     * Shows the explanation dialog for fine location. Ok continues the flow by broadcasting
     * ACTION_REQUEST_ACCESS_FINE_LOCATION. Abbrechen only closes the dialog, so no system prompt
     * appears until the next ACTION_ASK broadcast.
     */
    private BroadcastReceiver br_show_info_request_permission_access_fine_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // The dialog needs this activity, not mContext, because an AlertDialog must be
            // attached to an Activity window.
            AlertDialog.Builder mBld = new AlertDialog.Builder(PowerAlarm.this);
            String info_message = "PowerAlarm erhebt Standortdaten, um 'Geofencing', 'Rückmeldung mit Position' und 'Status mit Position' zu aktivieren, auch wenn die App geschlossen ist oder nicht verwendet wird.";
            mBld.setMessage(info_message);
            mBld.setTitle("Standortdaten (genau)");
            mBld.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            Log.d(getClass().getName(), "=>ACTION_REQUEST_ACCESS_FINE_LOCATION true");

                            try {
                                Intent mIntent = new Intent("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_FINE_LOCATION");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                                logError(e.getMessage());
                            }

                        }
                    });
            mBld.setNegativeButton("Abbrechen",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog dialog = mBld.create();
            dialog.show();


        }
    };

    /**
     * Background-location counterpart of the dialog above. Ok broadcasts
     * ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION; Abbrechen ends the flow.
     */
    private BroadcastReceiver br_show_info_request_permission_access_background_location = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            AlertDialog.Builder mBld = new AlertDialog.Builder(PowerAlarm.this);
            String info_message = "PowerAlarm erhebt Standortdaten, um 'Geofencing', 'Rückmeldung mit Position' und 'Status mit Position' zu aktivieren, auch wenn die App geschlossen ist oder nicht verwendet wird.";
            mBld.setMessage(info_message);
            mBld.setTitle("Standortdaten (Hintergrund)");
            mBld.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            Log.d(getClass().getName(), "=>ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION true");

                            try {
                                Intent mIntent = new Intent("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                                logError(e.getMessage());
                            }


                        }
                    });
            mBld.setNegativeButton("Abbrechen",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog dialog = mBld.create();
            dialog.show();


        }
    };

    private BroadcastReceiver br_onreceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };


    /**
     * Hands an error text and this class name to ErrorLoggingService through startService with
     * action ACTION_INSERT_DATA. A failure to start the service is only written to the system log,
     * so an error report can never recurse into logError.
     */
    private void logError(String data) {
        try {
            Intent mIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
            mIntent.setAction("ACTION_INSERT_DATA");
            mIntent.putExtra("DATA_INSERT_DATA", data);
            mIntent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(mIntent);
        } catch (Exception e) {
            Log.e(getClass().getName(), Objects.requireNonNull(e.getMessage(), "error==null"));
        }
    }


    /**
     * Static and bound to the main looper, so any thread can post tab changes here and they run on
     * the UI thread, where TabHost must be touched. Exceptions, for example when tabHost is still
     * null because onCreate has not run, are logged and the message is dropped.
     */
    public final static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what is an int and the handler_* codes are Integer, so each == unboxes the
                // Integer and compares the numbers by value, not by identity.
                if (msg.what == handler_enable_tab_triggeralarm) {
                    enable_tab_triggeralarm();

                } else if (msg.what == handler_disable_tab_triggeralarm) {
                    disable_tab_triggeralarm();

                } else if (msg.what == handler_enable_tab_fahrzeuge) {
                    enable_tab_fahrzeuge();

                } else if (msg.what == handler_disable_tab_fahrzeuge) {
                    disable_tab_fahrzeuge();
                } else if (msg.what == handler_enable_tab_messenger) {
                    enable_tab_messenger();
                } else if (msg.what == handler_disable_tab_messenger) {
                    disable_tab_messenger();
                } else if (msg.what == handler_setCurrentTab_tab_uebersicht) {
                    tabHost.setCurrentTab(tab_uebersicht);
                } else if (msg.what == handler_setCurrentTab_tab_messenger) {
                    tabHost.setCurrentTab(tab_messenger);
                } else if (msg.what == handler_setCurrentTab_tab_termine) {
                    tabHost.setCurrentTab(tab_termine);
                } else {
                    Log.d(getClass().getName(), "handleMessage:" + msg.what);
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                Log.e(getClass().getName(), "error handleMessage:" + e.getMessage());
            }
        }
    };

    /**
     * This helper and the five below show or hide one tab button by setting its visibility. Hiding
     * with GONE also removes the button's space from the tab bar. Any exception, such as a null
     * tabHost or a missing child at that index, is swallowed and the call does nothing.
     */
    private static void enable_tab_triggeralarm() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_triggeralarm).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    private static void disable_tab_triggeralarm() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_triggeralarm).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private static void enable_tab_fahrzeuge() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_fahrzeug).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }


    }

    private static void disable_tab_fahrzeuge() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_fahrzeug).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    private static void enable_tab_messenger() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_messenger).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }


    }

    private static void disable_tab_messenger() {
        try {
            tabHost.getTabWidget().getChildTabViewAt(tab_messenger).setVisibility(View.GONE);
        } catch (Exception e) {
        }


    }

    /**
     * Sets up the activity, its services, receivers and tabs in a fixed order. The receivers are
     * registered before the first tab is added. Those tabs and the consent checks further down
     * depend on mContext, which is assigned here first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(getClass().getName(), "onCreate");

        // Set before every check of is_huawei_version in this class. It fixes the token branch
        // below and the choice of location service in onStart and onDestroy.
        is_huawei_version = true;

        mContext = getApplicationContext();

        // setShowWhenLocked and setTurnScreenOn exist only from API 27 (O_MR1), so older devices
        // skip them. On newer ones this activity can appear above the lock screen and wake the
        // display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        /**Get Firebase Token**/
        if (!is_huawei_version) { // NUR NICHT HUAWEI!


            try {
                Log.d(getClass().getName(), "token read");
                // The token arrives asynchronously. The listener compares it with the stored value
                // and only on a change saves it and enqueues the server upload. For example, on
                // the first run the stored value is the "" default, so any token counts as new.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.e(getClass().getName(), "Fetching FCM registration token failed Error:" + task.getException());
                                    logError("Fetching FCM registration token failed Error:" + task.getException());
                                    return;
                                }

                                String token = task.getResult();

                                Log.d(getClass().getName(), "token:" + token);

                                if (!getDeviceToken(getBaseContext()).contentEquals(token)) {

                                    Log.d(getClass().getName(), "speichere neues token");

                                    if (!save_gcm_registration(token)) {
                                        Log.e(getClass().getName(), "save_gcm_registration Error");
                                        logError("save_gcm_registration Error");
                                    }

                                    // The upload is enqueued even when the local save fails, so
                                    // the server can hold a token that getDeviceToken does not yet
                                    // return.
                                    sendRegistrationToServer(token);
                                }
                            }
                        });


            } catch (Exception e) {
                Log.e(getClass().getName(), "token Error:" + e.getMessage());
                logError(e.getMessage());
            }


        }
        /**Backend Motor jederzeit starten**/
        try {
            // The service is both bound and started. It then keeps running after unbindService and
            // stops only through the stopService call in onDestroy.
            Intent mIntent = new Intent(this, BackendService.class);
            bindService(mIntent, connection_backendservice, Context.BIND_AUTO_CREATE);
            startService(mIntent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "startService BackendService  Error: " + e.getMessage());
            logError("startService BackendService  Error: " + e.getMessage());
        }

        /**FeedbackDialogService immer starten**/
        Log.d(getClass().getName(), "startService FeedbackDialogService");
        try {
            startService(new Intent(getBaseContext(), FeedbackDialogService.class));
        } catch (Exception e) {
            Log.e(getClass().getName(), "startService FeedbackDialogService  Error: " + e.getMessage());
            logError("startService FeedbackDialogService  Error: " + e.getMessage());
        }


        /**Initialisiere Übertragung der Standortdaten an die App**/
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_location_update, new IntentFilter("de.zalreza.poweralarm.LOCATION_UPDATE"));
        // Receivers are registered with LocalBroadcastManager on the application context. Only
        // broadcasts sent through the same manager in this process reach them, and each one must
        // be unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_location_norights, new IntentFilter("de.zalreza.poweralarm.LOCATION_NORIGHTS"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_location_offline, new IntentFilter("de.zalreza.poweralarm.LOCATION_OFFLINE"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_location_online, new IntentFilter("de.zalreza.poweralarm.LOCATION_ONLINE"));
        /**Initialisiere Übertragung Berechtigung externer Datenspeicher**/
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_request_permission_external_storage, new IntentFilter("de.zalreza.poweralarm.WRITE_EXTERNAL_STORAGE"));
        /**Initialisiere Übertragung Berechtigung Standortdaten**/
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_ask_permission_access_fine_location, new IntentFilter("de.zalreza.poweralarm.ACTION_ASK_ACCESS_FINE_LOCATION"));
        // The ACTION_ASK, ACTION_REQUEST and ACCESS_INFO actions registered here are the links
        // between the permission receivers above. Removing any one of them breaks the chain at
        // that step.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_ask_permission_access_background_location, new IntentFilter("de.zalreza.poweralarm.ACTION_ASK_ACCESS_BACKGROUND_LOCATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_request_permission_access_fine_location, new IntentFilter("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_FINE_LOCATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_request_permission_access_background_location, new IntentFilter("de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_show_info_request_permission_access_fine_location, new IntentFilter("de.zalreza.poweralarm.ACCESS_INFO_FINE_LOCATION"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_show_info_request_permission_access_background_location, new IntentFilter("de.zalreza.poweralarm.ACCESS_INFO_BACKGROUND_LOCATION"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(br_onreceive, new IntentFilter("de.zalreza.poweralarm.MESSAGE_PROCESSED"));


        // Starts at 0/0 so that get_location never returns null once onCreate has run. Callers
        // cannot tell this placeholder from a real fix, except by checking get_location_available.
        currentlocation = new Location("dummy");
        currentlocation.setLatitude(0);
        currentlocation.setLongitude(0);


        setContentView(R.layout.main);

        Resources res = getResources(); // Resource object to get Drawables
        // The tab specs below must be added in the order that the tab_* indexes assume:
        // uebersicht, triggeralarm, info, fahrzeug, messenger, termine.
        tabHost = getTabHost();  // The activity TabHost

        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab


        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, UebersichtActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("uebersicht").setIndicator("Übersicht",
                res.getDrawable(R.drawable.ic_tab_uebersicht)).setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, TriggerAlarmActivity.class);
        spec = tabHost.newTabSpec("triggeralarm").setIndicator("Auslösen",
                res.getDrawable(R.drawable.ic_tab_triggeralarm)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, InfoActivity.class);
        spec = tabHost.newTabSpec("info").setIndicator("Informationen",
                res.getDrawable(R.drawable.ic_tab_info)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, FahrzeugActivity.class);
        spec = tabHost.newTabSpec("fahrzeug").setIndicator("Fahrzeuge",
                res.getDrawable(R.drawable.ic_tab_fahrzeuge)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MessengerActivity.class);
        spec = tabHost.newTabSpec("messenger").setIndicator("Messenger",
                res.getDrawable(R.drawable.ic_tab_messenger)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, TermineActivity.class);
        spec = tabHost.newTabSpec("termine").setIndicator("Termine",
                res.getDrawable(R.drawable.ic_tab_termine)).setContent(intent);
        tabHost.addTab(spec);

        // Selecting each tab once makes TabHost start every tab's activity now. The last call
        // leaves the overview tab selected. A tab that is hidden afterwards still has its activity
        // created.
        tabHost.setCurrentTab(tab_triggeralarm);
        tabHost.setCurrentTab(tab_info);
        tabHost.setCurrentTab(tab_fahrzeug);
        tabHost.setCurrentTab(tab_messenger);
        tabHost.setCurrentTab(tab_termine);
        tabHost.setCurrentTab(tab_uebersicht);

        // The tab flags default to false, so on a fresh install the trigger, vehicle and messenger
        // tabs start hidden until a setter or the handler enables them.
        if (!get_show_tab_triggeralarm(this)) {
            disable_tab_triggeralarm();
        }
        if (!get_show_tab_fahrzeuge(this)) {
            disable_tab_fahrzeuge();
        }
        if (!get_show_tab_messenger(this)) {
            disable_tab_messenger();
        }


        // Dialog type 15 asks for the privacy consent and type 14 for the terms. Each opens only
        // while the versioned acceptance key is missing or false.
        if (!get_Accepted_Datenschutz(mContext)) {
            DialogActivity.createDialog(15, null, "", getApplicationContext());
        }

        if (!get_Accepted_AGB(mContext)) {
            DialogActivity.createDialog(14, null, "", getApplicationContext());
        }


        // An empty device_uid, which is the default before registration, opens RegisterActivity
        // flagged as the initial login.
        if (getUID(mContext).isEmpty()) {
            Intent mIntent = new Intent(getBaseContext(), RegisterActivity.class);
            mIntent.putExtra("initial_login", true);
            startActivityForResult(mIntent, 0);

        }

        Log.e(getClass().getName(), "HUAWEI Release");
        // Runs on every onCreate. Because the unique-work policy is KEEP, this does not restart or
        // delay a keep-alive job that is already scheduled.
        create_workmanager();

        // Channels are checked only when the stored versionCode differs from the installed one.
        // checkChannels itself creates only the channels that are missing.
        if (!get_channels_checked(getBaseContext())) {
            checkChannels();
        }

        Log.d(getClass().getName(), "onCreate done");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "onStart");

        // Runs before the intent handling on every start, so preference defaults are in place
        // before any tab reacts to a launch.
        check_version_upgrade(getBaseContext());

        // Reset on every start, so that after a restart the location status reads unknown until a
        // location service broadcasts a fresh status.
        current_location_available = location_unknown;

        try {
            // Stops any alarm sound still playing from BackgroundAudioService once the user brings
            // this screen to the front.
            Intent mIntent = new Intent(getBaseContext(), BackgroundAudioService.class);
            mIntent.setAction("ACTION_STOP_PLAY");
            startService(mIntent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "player stop Error:" + e.getMessage());
            logError(e.getMessage());
        }


        /** Intent nicht abarbeiten, wenn die Activity aus dem Verlauf gestartet wurde
         *  (FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
         */

        Intent intent = getIntent();
        // A zero result of the mask means the launch did not come from the recent-apps list. A
        // null intent also passes this check, although the code inside then calls getIntent()
        // again.
        if (intent == null || (intent.getFlags() & 0x100000) == 0) {


            /**Extras des Intents abarbeiten**/
            try {


                // Type "m" or "t", compared without regard to case, selects the messenger or the
                // appointments tab. The extra is removed first, so a later onStart with the same
                // intent does not switch tabs again.
                if (getIntent().hasExtra("type")) {
                    String value = getIntent().getStringExtra("type");
                    if (value != null) {
                        if (value.equalsIgnoreCase("m")) {
                            Log.d(getClass().getName(), "=> Messenger");


                            getIntent().removeExtra("type");
                            try {
                                // The tab switch is posted rather than done directly, so it runs
                                // on the main looper after onStart returns, once the tabs are
                                // ready.
                                Message msg = handler.obtainMessage(1, null);
                                msg.what = handler_setCurrentTab_tab_messenger;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "sendMessage Error:" + e.getMessage());
                                logError(e.getMessage());
                            }
                        }

                        if (value.equalsIgnoreCase("t")) {
                            Log.d(getClass().getName(), "=> Termine");


                            getIntent().removeExtra("type");
                            try {
                                Message msg = handler.obtainMessage(1, null);
                                msg.what = handler_setCurrentTab_tab_termine;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), "sendMessage Error:" + e.getMessage());
                                logError(e.getMessage());
                            }
                        }

                    }

                }

                // Either event extra triggers the feedback dialog. With both present there is
                // still only one dialog.
                if (getIntent().hasExtra("eventid") || getIntent().hasExtra("eventuid")) {

                    // The copy is taken before the event extras are removed below, so the dialog
                    // still receives eventid or eventuid while the activity's own intent no longer
                    // carries them.
                    Intent mIntent = new Intent(getIntent());

                    boolean show_feedback = true;

                    if (getIntent().hasExtra("no_feedback")) {
                        Log.d(getClass().getName(), "=> no_feedback:");
                        show_feedback = false;
                    }

                    if (getIntent().hasExtra("eventid"))
                        getIntent().removeExtra("eventid");

                    if (getIntent().hasExtra("eventuid"))
                        getIntent().removeExtra("eventuid");


                    // Dialog type 10 is skipped when no_feedback is present, whatever its value.
                    // The event extras are still removed in that case.
                    if (show_feedback)
                        FeedbackDialogActivity.createDialogIntent(10, mIntent, mContext);


                }

            } catch (Exception e) {
                Log.e(getClass().getName(), "OnStart Error: " + e.getMessage());
                logError(e.getMessage());
            }
        }

        /**Standort jederzeit starten**/
        try {
            // The location service is started on every onStart. Starting a service that already
            // runs only delivers another start command to it. The is_huawei_version class is
            // resolved by name at runtime, and a ClassNotFoundException lands in the catch below.
            if (is_huawei_version) {
                Class<?> cls;
                cls = Class.forName("de.zalreza.poweralarm.hms.HMSLocationService");
                startService(new Intent(getBaseContext(), cls));

            } else {
                startService(new Intent(getBaseContext(), LocationService.class));

            }

        } catch (Exception e) {
            Log.e(getClass().getName(), "startService LocationService  Error: " + e.getMessage());
            logError("startService LocationService  Error: " + e.getMessage());
        }

        Log.d(getClass().getName(), "onStart done");
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stopping the audio service whenever the screen leaves the foreground pairs with the
            // stop-play request in onStart.
            stopService(new Intent(getBaseContext(), BackgroundAudioService.class));
        } catch (Exception e) {
            Log.e(getClass().getName(), "BackgroundAudioService stop Error:" + e.getMessage());
            logError(e.getMessage());
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d(getClass().getName(), "onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "OnResume");
        // isVisible is true only between onResume and onPause.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getName(), "onPause");
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getName(), "onDestroy");


        try {

            try {
                // The service is stopped before it is unbound. Because it was also started, it
                // ends only once both the start and the binding are released.
                stopService(new Intent(getBaseContext(), BackendService.class));
                unbindService(connection_backendservice);
            } catch (Exception e) {
                Log.e(getClass().getName(), "stopService BackendService  Error: " + e.getMessage());
            }
            try {
                stopService(new Intent(getBaseContext(), FeedbackDialogService.class));
            } catch (Exception e) {
                Log.e(getClass().getName(), "stopService FeedbackDialogService  Error: " + e.getMessage());
            }

            // All receivers are unregistered in one try block. If one call throws, the ones after
            // it stay registered.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_location_update);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_location_norights);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_location_offline);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_location_online);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_request_permission_external_storage);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_request_permission_access_fine_location);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_request_permission_access_background_location);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_show_info_request_permission_access_fine_location);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_show_info_request_permission_access_background_location);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_ask_permission_access_fine_location);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_ask_permission_access_background_location);

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(br_onreceive);


        } catch (Exception e) {
            Log.e(getClass().getName(), "stopService LocationService  Error: " + e.getMessage());
        }

        // Stops whichever location service onStart chose. It relies on is_huawei_version having
        // the same value it had at start time.
        try {
            if (is_huawei_version) {
                Class<?> cls;
                cls = Class.forName("de.zalreza.poweralarm.hms.HMSLocationService");
                stopService(new Intent(getBaseContext(), cls));

            } else {
                stopService(new Intent(getBaseContext(), LocationService.class));

            }

        } catch (Exception e) {
            Log.e(getClass().getName(), "stopService LocationService  Error: " + e.getMessage());
        }


    }


    /**
     * commit() writes synchronously and returns whether the write succeeded. The caller logs an
     * error on false.
     */
    private boolean save_gcm_registration(String token) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("gcm_registration", token);
        return editor.commit();
    }

    /**
     * Hands the token to SetTokenWorker under the input key "token". This is a plain enqueue, not
     * unique work, so each call adds another request.
     */
    private void sendRegistrationToServer(final String token) {

        try {
            Data mData = new Data.Builder()
                    .putString("token", token)
                    .build();

            OneTimeWorkRequest mWorkerRequest = new OneTimeWorkRequest.Builder(SetTokenWorker.class)
                    .setInputData(mData)
                    .build();

            WorkManager.getInstance(getApplicationContext()).enqueue(mWorkerRequest);

        } catch (Exception e) {
            try {
                Log.e(getClass().getName(), "sendRegistrationToServerJob Error:" + e.getMessage());
                logError(e.getMessage());
            } catch (Exception e2) {
                Log.e(getClass().getName(), "sendRegistrationToServer Error:" + e2.getMessage());
                logError("newToken, transmit, Error:" + e2.getMessage());
            }

        }
    }

    /**
     * Schedules SetAliveWorker to run about once every 24 hours, and only while a network
     * connection is available.
     */
    private void create_workmanager() {

        Log.i(getClass().getName(), "create_workmanager");


        try {
            WorkManager mWorkManager = WorkManager.getInstance(getBaseContext());

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The first run waits 2 minutes. A retry backs off linearly from 2 minutes, so the
            // first three retries wait about 2, 4 and 6 minutes.
            PeriodicWorkRequest mData = new PeriodicWorkRequest.Builder(SetAliveWorker.class, 24, TimeUnit.HOURS)
                    .addTag(WORKER_SET_KEEPALIVE)
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            2,
                            TimeUnit.MINUTES)
                    .setInitialDelay(2, TimeUnit.MINUTES)
                    .build();

            // KEEP leaves an existing job with this name untouched, so calling this method again
            // does not create a second job.
            mWorkManager.enqueueUniquePeriodicWork(WORKER_SET_KEEPALIVE, ExistingPeriodicWorkPolicy.KEEP, mData);

        } catch (Exception e) {
            Log.e(getClass().getName(), "mWorkManager Error: " + e.getMessage());
            logError("mWorkManager Error: " + e.getMessage());
        }


    }


    /**
     * Creates the alarm, info, messenger and appointment notification channels. Each one is built
     * only if the system has no channel with that id yet, because a channel's sound and vibration
     * cannot be changed by the app after creation.
     */
    private void checkChannels() {

        // NotificationChannel exists from API 26 (O). On older devices the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create channel to show notifications.

            String channel_info_id = getString(R.string.default_notification_channel_info_id);
            String channel_info_text = getString(R.string.default_notification_channel_info_text);

            String channel_alarm_id = getString(R.string.default_notification_channel_alarm_id);
            String channel_alarm_text = getString(R.string.default_notification_channel_alarm_text);

            String channel_messenger_id = getString(R.string.default_notification_channel_messenger_id);
            String channel_messenger_text = getString(R.string.default_notification_channel_messenger_text);

            String channel_termin_id = getString(R.string.default_notification_channel_termin_id);
            String channel_termin_text = getString(R.string.default_notification_channel_termin_text);


            Uri mUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(getBaseContext().getResources().getResourcePackageName(R.raw.sound5ton))
                    .appendPath(getBaseContext().getResources().getResourceTypeName(R.raw.sound5ton))
                    .appendPath(getBaseContext().getResources().getResourceEntryName(R.raw.sound5ton))
                    .build();

            AudioAttributes mAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Alarm channel: high importance, the custom sound played with alarm usage, Do Not
            // Disturb bypass, lights and a long vibration.
            if (mNotifyMgr.getNotificationChannel(channel_alarm_id) == null) {
                NotificationChannel mChannel_alarm = new NotificationChannel(
                        channel_alarm_id,
                        channel_alarm_text,
                        NotificationManager.IMPORTANCE_HIGH);

                mChannel_alarm.enableVibration(true);
                mChannel_alarm.setSound(mUri, mAudioAttributes);
                mChannel_alarm.setBypassDnd(true); //überschreibt Bitte nicht stören
                mChannel_alarm.enableLights(true);
                mChannel_alarm.setLockscreenVisibility(-1);
                // The leading 0 means no delay. After it come 22 pairs of 100 ms on and 400 ms
                // off, so the vibration lasts 22 × 500 = 11,000 ms.
                mChannel_alarm.setVibrationPattern(new long[]{0,
                        100, 400, 100, 400, 100, 400, 100, 400, 100, 400,
                        100, 400, 100, 400, 100, 400, 100, 400, 100, 400,
                        100, 400, 100, 400, 100, 400, 100, 400, 100, 400,
                        100, 400, 100, 400, 100, 400, 100, 400, 100, 400,
                        100, 400, 100, 400});
                mNotifyMgr.createNotificationChannel(mChannel_alarm);
                Log.d(getClass().getName(), "checkChannels erzeuge mChannel_alarm");


            }

            // Info channel: default importance and the system default notification sound, played
            // with the alarm AudioAttributes defined above.
            if (mNotifyMgr.getNotificationChannel(channel_info_id) == null) {
                NotificationChannel mChannel_info = new NotificationChannel(
                        channel_info_id,
                        channel_info_text,
                        NotificationManager.IMPORTANCE_DEFAULT);

                mChannel_info.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, mAudioAttributes);
                mChannel_info.setLockscreenVisibility(-1);
                mNotifyMgr.createNotificationChannel(mChannel_info);
                Log.d(getClass().getName(), "checkChannels erzeuge mChannel_info");
            }

            AudioAttributes mAudioAttributesmessenger = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // Messenger and appointment channels use low importance and communication-instant
            // AudioAttributes with the default notification sound.
            if (mNotifyMgr.getNotificationChannel(channel_messenger_id) == null) {
                NotificationChannel mChannel_messenger = new NotificationChannel(
                        channel_messenger_id,
                        channel_messenger_text,
                        NotificationManager.IMPORTANCE_LOW);

                mChannel_messenger.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, mAudioAttributesmessenger);
                mChannel_messenger.setLockscreenVisibility(-1);
                mNotifyMgr.createNotificationChannel(mChannel_messenger);
                Log.d(getClass().getName(), "checkChannels erzeuge mChannel_messenger");
            }

            AudioAttributes mAudioAttributestermin = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            if (mNotifyMgr.getNotificationChannel(channel_termin_id) == null) {
                NotificationChannel mChannel_termin = new NotificationChannel(
                        channel_termin_id,
                        channel_termin_text,
                        NotificationManager.IMPORTANCE_LOW);

                mChannel_termin.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, mAudioAttributestermin);
                mChannel_termin.setLockscreenVisibility(-1);
                mNotifyMgr.createNotificationChannel(mChannel_termin);
                Log.d(getClass().getName(), "checkChannels erzeuge mChannel_termin");
            }

        }

    }


    /**
     * Acts only on request code 100. A cancelled request produces an empty array, which is treated
     * as denied. Every path only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(getClass().getName(), "onRequestPermissionsResult granted");

                } else {

                    Log.d(getClass().getName(), "onRequestPermissionsResult denied");

                }
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);  // Always call the superclass method first
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        Log.d(getClass().getName(), "inflate menu...");
        inflater.inflate(R.menu.menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(getClass().getName(), "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);

    }


    /**
     * Returns "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Exception e) {
        }

        return version;
    }

    /**
     * Returns the versionCode as text, or "0" when the package info cannot be read.
     */
    public static String getVersionCode(Context context) {
        int versioncode = 0;
        try {
            versioncode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (Exception e) {
        }

        return String.valueOf(versioncode);
    }


    /**
     * The empty default is what onCreate treats as "not registered yet".
     */
    public static String getUID(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("device_uid", "");
    }

    /**
     * Reads the same key that save_gcm_registration writes. It returns "" before the first save,
     * which makes any fetched token count as new.
     */
    public static String getDeviceToken(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("gcm_registration", "");
    }

    /**
     * Both acceptance checks build their key from the version constants, such as "agb_1" and
     * "datenschutz_2", and default to false.
     */
    private static boolean get_Accepted_AGB(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean("agb_" + agb_version, false);
    }


    private static boolean get_Accepted_Datenschutz(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean("datenschutz_" + datenschutz_version, false);
    }


    public static boolean get_use_own_sound(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("use_own_sound", false);

    }


    public static boolean get_geofencing_enabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("use_gps_geofence", false);
    }


    /**
     * Geofence settings are stored per customer number. The use flag has an underscore before kdnr
     * ("geofence_kdnr_42"), while lat, long and radius have none ("geofence_lat42").
     */
    public static boolean get_geofencing_use(Context context, String kdnr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("geofence_kdnr_" + kdnr, false);
    }

    public static boolean set_geofencing_use(Context context, String kdnr, boolean status) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("geofence_kdnr_" + kdnr, status);
            editor.commit();
            return true;

    }

    /**
     * The value is stored as a float and widened to double on read. It defaults to 0 when the
     * customer has no entry.
     */
    public static double get_geofencing_lat(Context context, String kdnr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat("geofence_lat" + kdnr, 0);
    }

    public static boolean set_geofencing_lat(Context context, String kdnr, float value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat("geofence_lat" + kdnr, value);
        editor.commit();
        return true;

    }

    public static double get_geofencing_long(Context context, String kdnr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat("geofence_long" + kdnr, 0);
    }

    public static boolean set_geofencing_long(Context context, String kdnr, float value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat("geofence_long" + kdnr, value);
        editor.commit();
        return true;

    }

    /**
     * Defaults to 1000 when the customer has no stored radius.
     */
    public static long get_geofencing_radius(Context context, String kdnr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("geofence_radius" + kdnr, 1000);
    }

    public static boolean set_geofencing_radius(Context context, String kdnr, long value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("geofence_radius" + kdnr, value);
        editor.commit();
        return true;

    }


    public static boolean get_show_map_always_on_overview(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_map_always_on_overview", false);
    }

    public static boolean get_show_feedbacks_always_on_overview(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_feedbacks_always_on_overview", false);
    }


    private void show_impressum() {

        Intent myIntent = new Intent(this, ImpressumActivity.class);
        startActivityForResult(myIntent, 0);
    }


    private void show_options() {
        Intent myIntent = new Intent(this, PrefsActivity.class);
        startActivity(myIntent);
    }


    /**
     * The tab flags are read in onCreate, where false hides the tab. Their setters only store the
     * flag; tab visibility changes at runtime only through the handler.
     */
    public static boolean get_show_tab_triggeralarm(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean result = sharedPref.getBoolean("show_tab_triggeralarm", false);
        if (debug_level > 0) Log.d(mContext.getClass().getName(), "get_show_tab_triggeralarm " + result);
        return result;
    }

    public static boolean set_show_tab_triggeralarm(Context context, boolean status) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("show_tab_triggeralarm", status);
        editor.commit();
        return true;
    }

    public static boolean get_show_tab_fahrzeuge(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean result = sharedPref.getBoolean("show_tab_fahrzeuge", false);
        return result;
    }

    public static boolean set_show_tab_fahrzeuge(Context context, boolean status) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("show_tab_fahrzeuge", status);
        editor.commit();
        return true;
    }

    public static boolean get_show_tab_messenger(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean result = sharedPref.getBoolean("show_tab_messenger", false);
        if (debug_level > 0) Log.d(mContext.getClass().getName(), "get_show_tab_messenger " + result);
        return result;
    }

    /**
     * Unlike most setters here it writes with apply(), which is asynchronous, so a read straight
     * after the call in another process may still see the old value. Like the others, it returns
     * true whatever the outcome.
     */
    public static boolean set_show_tab_messenger(Context context, boolean status) {
        if (debug_level > 0) Log.d(context.getClass().getName(), "set_show_tab_messenger " + status);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("show_tab_messenger", status);
        editor.apply();
        return true;
    }

    public static boolean get_show_tab_status(Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean result = sharedPref.getBoolean("show_tab_status", false);
        if (debug_level > 0) Log.d(mContext.getClass().getName(), "get_show_tab_status " + result);
        return result;
    }

    public static boolean set_show_tab_status(Context context, boolean status) {
        if (debug_level > 0) Log.d(PowerAlarm.class.getName(), "set_show_tab_status " + status);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("show_tab_status", status);
        editor.commit();
        return true;
    }

    private String get_running_version(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("running_version", "");
    }

    private boolean set_running_version(Context context, String version) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("running_version", version);
        editor.apply();
        return true;
    }

    /*Update zum Einbauen aller neuer Keys*/
    private void check_version_upgrade(Context context) {
        // Compares the OS release string with the last one stored, not the app version. Any
        // difference, including the first run with its "" default, runs the upgrade step once and
        // stores the new release.
        String release = Build.VERSION.RELEASE;
        String running = get_running_version(context);

        if (!release.equals(running)) {
            Log.d(PowerAlarm.class.getName(), "check_version_upgrade notwendig release:" + release + " running:" + running);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // The default is seeded only when the key is missing, so a value the user already set
            // is kept across OS updates.
            if (!sharedPref.contains("show_onwstatus_on_overview")) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("show_onwstatus_on_overview", true);
                editor.apply();
            }

            set_running_version(context, release);
        }
    }


    /**
     * Returns 0 when no check time has been stored yet.
     */
    public static long get_last_db_check(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long result = sharedPref.getLong(PREFS_DB_LASTCHECK, 0);
        if (debug_level > 0) Log.d(context.getClass().getName(), "get_last_db_check " + result);
        return result;
    }

    public static boolean set_last_db_check(Context context, long value) {
        if (debug_level > 0) Log.d(PowerAlarm.class.getName(), "set_last_db_check " + value);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(PREFS_DB_LASTCHECK, value);
        editor.commit();
        return true;
    }


    /**
     * Stores the installed versionCode under PREFS_CHANNELS_CHECK. After that,
     * get_channels_checked returns true until the versionCode changes.
     */
    private void set_channels_checked(Context context) {
        Log.d(getClass().getName(), "set_channels_checked");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        try {
            editor.putInt(PREFS_CHANNELS_CHECK, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            editor.apply();
        } catch (Exception e) {
            logError("set_channels_checked Error:" + e.getMessage());
        }
    }

    /**
     * Returns false when the package info lookup fails or when the stored value, 0 by default,
     * differs from the installed versionCode. In both cases onCreate runs checkChannels.
     */
    private boolean get_channels_checked(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = false;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (sharedPref.getInt(PREFS_CHANNELS_CHECK, 0) == pi.versionCode) result = true;
        } catch (Exception e) {
            logError("get_channels_checked Error:" + e.getMessage());
        }

        Log.d(getClass().getName(), "get_channels_checked:" + result);
        return result;
    }


    /**
     * Returns the shared, mutable Location object, or null before the first onCreate.
     */
    public static Location get_location() {
        return currentlocation;
    }

    /**
     * Returns null before the first onStart, because the field has no initial value.
     */
    public static Integer get_location_available() {
        return current_location_available;
    }


}

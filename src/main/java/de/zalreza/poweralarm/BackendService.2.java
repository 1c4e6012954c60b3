package de.zalreza.poweralarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.zalreza.poweralarm.dao.InternalDao;
import de.zalreza.poweralarm.dao.InternalDatabase;
import java.net.URI;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import org.java_websocket.client.WebSocketClient;

public class BackendService extends Service {

    private Context main_context;
    private CryptoClass crypto = null;
    private boolean crypto_available = false;
    private boolean is_websocket_online = false;

    private WebSocketClient mWebSocketClient = null;

    public static InternalDao sinternaldao;
    private ConnectivityManager.NetworkCallback networkCallback;
    private static Timer timer_initial_data;
    private static Timer timer_send_errors;
    private static Timer timer_connection;

    private boolean is_bound = false;

    private URI serverURI1;
    private URI serverURI2;
    private URI currentURI;
    Queue<Intent> job_queue = new LinkedList();

    /**
     * This is called from onCreate. The crypto helper is built at most once per instance. If its
     * constructor throws, crypto stays null and a later call tries again, while crypto_available
     * stays false.
     */
    private void start_data() {
        if (crypto == null) {
            try {
                crypto = new CryptoClass(main_context);
                crypto_available = crypto.isAvaiableCryptoLocalDb();
                if (!crypto_available) {
                    Log.e(getClass().getName(), "!!isAvailableCryptoLocalDb");
                }
            } catch (Exception er) {
                Log.e(getClass().getName(), "CryptoClass(): " + er.getMessage(), er);
            }
        }
        try {
            // Both branches fetch the DAO from the database singleton again, so the static field
            // always ends up pointing at the current instance's DAO.
            if (sinternaldao == null) {
                sinternaldao = InternalDatabase.getDatabaseInstance(this).internalDao();
            } else {
                sinternaldao = InternalDatabase.getDatabaseInstance(this).internalDao();
            }
        } catch (Exception dbError) {
            Log.e(getClass().getName(), "start InternalDatabase Error: " + dbError.getMessage());
            logError("start InternalDatabase Error: " + dbError.getMessage());
        }
    }

    @Override
    public void onCreate() {
        main_context = this.getApplicationContext();
        start_data();
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_online,
                new IntentFilter("de.zalreza.poweralarm.ONLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_offline,
                new IntentFilter("de.zalreza.poweralarm.OFFLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_send_action,
                new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_SENDACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_check_job_queue,
                new IntentFilter("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE"));
        // The receivers in this block share one try. If one registration throws, the ones after it
        // are skipped, while the four registered above stay active.
        try {
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_on_demand_shutdown,
                    new IntentFilter("de.zalreza.poweralarm.ACTION_ON_DEMAND_SHUTDOWN"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_own_status,
                    new IntentFilter("de.zalreza.poweralarm.ACTION_SET_OWN_STATUS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_import_response_data,
                    new IntentFilter("de.zalreza.poweralarm.ACTION_IMPORT_RESPONSE_DATA"));

            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_get_data,
                    new IntentFilter("ACTION_GET_DATA"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_send_errors,
                    new IntentFilter("ACTION_SEND_ERRORS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_testpush,
                    new IntentFilter("ACTION_TESTPUSH"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_testpush_info,
                    new IntentFilter("ACTION_TESTPUSH_INFO"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_register,
                    new IntentFilter("ACTION_REGISTER"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_unregister,
                    new IntentFilter("ACTION_UNREGISTER"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_get_file,
                    new IntentFilter("ACTION_GET_FILE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_rueckmeldung,
                    new IntentFilter("ACTION_SET_RUECKMELDUNG"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_termin_rueckmeldung,
                    new IntentFilter("ACTION_SET_TERMIN_RUECKMELDUNG"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_triggeralarm,
                    new IntentFilter("ACTION_TRIGGERALARM"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_delivery,
                    new IntentFilter("ACTION_SET_DELIVERY"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_keepalive,
                    new IntentFilter("ACTION_SET_KEEPALIVE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_fms,
                    new IntentFilter("ACTION_SET_FMS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_messenger_message,
                    new IntentFilter("MESSENGER_MESSAGE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_set_dataonly,
                    new IntentFilter("ACTION_SET_DATAONLY"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_db_deletealltables,
                    new IntentFilter("ACTION_DB_DELETEALLTABLES"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_kdnrs,
                    new IntentFilter("READ_DB_KDNRS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_events,
                    new IntentFilter("READ_DB_EVENTS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_events_more,
                    new IntentFilter("READ_DB_EVENTS_MORE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_fmsgruppen,
                    new IntentFilter("READ_DB_FMSGRUPPEN"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_statusdetails,
                    new IntentFilter("READ_DB_STATUSDETAILS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_triggeralarms,
                    new IntentFilter("READ_DB_TRIGGERALARM"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_feedbacks,
                    new IntentFilter("READ_DB_FEEDBACKS"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_messengergruppen,
                    new IntentFilter("READ_DB_MESSENGER_GRUPPEN"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_messengermessages,
                    new IntentFilter("READ_DB_MESSENGER_MESSAGES"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_termine,
                    new IntentFilter("READ_DB_TERMINE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_read_db_terminpflege,
                    new IntentFilter("READ_DB_TERMINPFLEGE"));
            LocalBroadcastManager.getInstance(main_context).registerReceiver(br_delete_old_events,
                    new IntentFilter("ACTION_DB_EVENTS_DELETE_OLD"));
        } catch (Exception regER) {
            Log.e(getClass().getName(), "registerReceiver Error:" + regER.getMessage());
            logError("registerReceiver Error:" + regER.getMessage());
        }
        // This is registered after the connectivity receivers, so the first onAvailable broadcast
        // already has a listener for it.
        registerConnectivityNetworkMonitor();
        Handler handler = new Handler(Looper.getMainLooper());
        // This work is posted to the main looper, so it runs only after onCreate has returned and
        // the receivers and network monitor are already in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BackendService.this.serverURI1 = new URI("wss://app.alarmhub.example:8080");
                    BackendService.this.serverURI2 = new URI("wss://app2.alarmhub.example:8080");
                } catch (Exception error) {
                    Log.e(getClass().getName(), "onCreate Error:" + error.getMessage());
                }
                // Connections always start against serverURI1. serverURI2 is only set here. If URI
                // parsing throws, both stay null and so does currentURI.
                currentURI = serverURI1;
                // A timer left by a previous instance is reused instead of replaced.
                if (timer_connection == null) {
                    timer_connection = new Timer();
                }
                // This uses the static timer, so one Timer can outlive a single service instance.
                // onDestroy cancels it and sets it to null, which makes the next onCreate build a
                // new one, because a cancelled java.util.Timer rejects new tasks.
                timer_connection.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        check_connection();
                    }
                }, 5500, 5000); // alle 5 Sek.
                if (mWebSocketClient == null) {
                    connectWebSocket();
                }
                // is_bound is read when the posted task runs. onUnbind clears it, so the initial
                // export, cleanup and reload happen only while a client is bound.
                if (is_bound) {
                    // Old events are deleted and the UI reload is broadcast only when the
                    // customer-number export succeeds.
                    if (export_kdnrs_array()) {
                        delete_old_events(getBaseContext());
                        brodcast_reload_from_db_all();
                    } else {
                        Log.e(getClass().getName(), "export_kdnrs_array FALSE");
                    }
                }
            }
        });
        // The timers are static and only created when null, so they are shared with any earlier
        // instance that was not destroyed. onDestroy nulls them to force fresh ones.
        if (timer_initial_data == null) {
            timer_initial_data = new Timer();
        }
        if (timer_send_errors == null) {
            timer_send_errors = new Timer();
        }
        timer_initial_data.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000, 1000); // 1 Sek.

        timer_send_errors.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                send_logged_errors();
            }
        }, 15000, 14400000);    // nach 15 Sek., dann alle 4 Std.
    }

    @Override
    public boolean onUnbind(Intent intent) {
        is_bound = false;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.hasExtra("action")) {
                intent.getStringExtra("action");
                // queue the job and let the job queue receiver process it
                job_queue.add(intent);
                Intent checkIntent = new Intent("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(checkIntent);
            }
        } catch (Exception startError) {
            Log.e(getClass().getName(), "onStartCommand Error:" + startError.getMessage());
            logError("onStartCommand Error:" + startError.getMessage());
        }
        // With NOT_STICKY, the system does not recreate the service after killing it, and jobs
        // still in job_queue are lost with the instance.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The network callback is unregistered first, so no further ONLINE or OFFLINE
            // broadcasts are produced during teardown.
            unregisterConnectivityNetworkMonitor();
            if (timer_initial_data != null) {
                timer_initial_data.cancel();
                timer_initial_data = null;
            }
            if (timer_send_errors != null) {
                timer_send_errors.cancel();
                timer_send_errors = null;
            }
            // The static DAO is cleared so no other code keeps using this instance's database
            // handle after destroy.
            sinternaldao = null;
        } catch (Exception timerError) {
            Log.e(getClass().getName(), "destroy timers Error:" + timerError.getMessage());
            logError("destroy timers Error:" + timerError.getMessage());
        }
        try {
            if (timer_connection != null) {
                timer_connection.cancel();
                timer_connection = null;
            }
            // The socket is closed and dropped, so a later onCreate sees null and connects again.
            if (mWebSocketClient != null) {
                mWebSocketClient.close();
                mWebSocketClient = null;
            }
        } catch (Exception destroyError) {
            Log.e(getClass().getName(), "onDestroy Error:" + destroyError.getMessage());
            logError("onDestroy Error:" + destroyError.getMessage());
        }
        // The offline broadcast is sent before the receivers are unregistered. Each teardown stage
        // has its own try so that a failure in one stage does not skip the rest.
        try {
            Intent offlineIntent = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(offlineIntent);
        } catch (Exception broadcastError) {
            Log.e(getClass().getName(), "onDestroy broadcast Error:" + broadcastError.getMessage());
            logError("onDestroy broadcast Error:" + broadcastError.getMessage());
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_offline);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_online);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_send_action);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_check_job_queue);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_own_status);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_import_response_data);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_get_data);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_send_errors);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_testpush);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_testpush_info);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_register);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_unregister);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_get_file);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_rueckmeldung);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_termin_rueckmeldung);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_triggeralarm);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_delivery);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_keepalive);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_fms);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_messenger_message);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_set_dataonly);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_db_deletealltables);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_kdnrs);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_events);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_events_more);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_fmsgruppen);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_statusdetails);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_triggeralarms);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_feedbacks);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_messengergruppen);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_messengermessages);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_termine);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_read_db_terminpflege);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_delete_old_events);
        } catch (Exception unregError) {
            Log.e(getClass().getName(), "unregisterReceiver Error:" + unregError.getMessage());
            logError("unregisterReceiver Error:" + unregError.getMessage());
        }
    }

    // splits src into chunks of at most len characters
    private static String[] splitString(String src, int len) {
        int count = (int) Math.ceil((double) src.length() / len);
        String[] ss = new String[count];
        for (int i = 0; i < count; i++) {
            // Math.min clamps the end of the last piece to the string length, so substring never
            // runs past the end.
            ss[i] = src.substring(i * len, Math.min(src.length(), (i + 1) * len));
        }
        return ss;
    }

    private void registerConnectivityNetworkMonitor() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // This turns system network callbacks into local ONLINE and OFFLINE broadcasts, which
            // br_connectivity_online and br_connectivity_offline turn into the
            // is_connectivity_online flag.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        Intent onlineIntent = new Intent("de.zalreza.poweralarm.ONLINE");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(onlineIntent);
                    } catch (Exception broadcastError) {
                        Log.e(getClass().getName(), "broadcast Error:" + broadcastError.getMessage());
                        logError(broadcastError.getMessage());
                    }
                }

                @Override
                public void onLost(Network network) {
                    try {
                        Intent offlineIntent = new Intent("de.zalreza.poweralarm.OFFLINE");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(offlineIntent);
                    } catch (Exception broadcastError) {
                        Log.e(getClass().getName(), "broadcast Error:" + broadcastError.getMessage());
                        logError(broadcastError.getMessage());
                    }
                }
            };
            // A default NetworkRequest matches any network, so onAvailable and onLost fire for
            // every network that comes or goes, not only the default one.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Exception monitorError) {
            Log.e(getClass().getName(), "registerConnectivityNetworkMonitor Error:" + monitorError.getMessage());
            logError(monitorError.getMessage());
        }
    }

    /**
     * This relies on networkCallback having been set in registerConnectivityNetworkMonitor. A
     * failure here is only logged.
     */
    private void unregisterConnectivityNetworkMonitor() {
        try {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(networkCallback);
        } catch (Exception monitorError) {
            Log.e(getClass().getName(), "unregisterConnectivityNetworkMonitor Error:" + monitorError.getMessage());
            logError(monitorError.getMessage());
        }
    }

    private BroadcastReceiver br_connectivity_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_connectivity_online = false;
        }
    };
    private BroadcastReceiver br_connectivity_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_connectivity_online = true;
        }
    };

    private BroadcastReceiver br_get_data = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            get_data();
        }
    };

    private BroadcastReceiver br_send_errors = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            send_errors();
        }
    };

    private BroadcastReceiver br_testpush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            send_testpush_alarm();
        }
    };

    private BroadcastReceiver br_testpush_info = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            send_testpush_info();
        }
    };

    private BroadcastReceiver br_set_keepalive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            set_keepalive();
        }
    };

    private BroadcastReceiver br_set_dataonly = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra may be missing, in which case null is passed on unchanged.
            String dataonlyjson = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_DATA_ONLY");
            set_dataonly(dataonlyjson);
        }
    };

    private BroadcastReceiver br_read_db_kdnrs = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_kdnrs_array();
        }
    };

    private BroadcastReceiver br_read_db_events = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_events_array();
        }
    };

    private BroadcastReceiver br_read_db_events_more = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The offset defaults to 0 when the extra is absent, which means reading from the
            // start.
            long offset = 0;
            if (intent.hasExtra("offset")) {
                Bundle extras = intent.getExtras();
                offset = extras.getLong("offset");
            }

            export_events_array_more(offset);
        }
    };

    private BroadcastReceiver br_read_db_fmsgruppen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_fmsgruppen_array();
        }
    };

    private BroadcastReceiver br_read_db_statusdetails = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_statusdetails_array();
        }
    };

    private BroadcastReceiver br_read_db_triggeralarms = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_triggeralarms_array();
        }
    };

    private BroadcastReceiver br_read_db_feedbacks = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_feedbacks_array();
        }
    };

    private BroadcastReceiver br_read_db_messengergruppen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_messengergruppen_array();
        }
    };

    private BroadcastReceiver br_read_db_messengermessages = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_messengermessages_array();
        }
    };

    private BroadcastReceiver br_read_db_termine = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_termine_array();
        }
    };

    private BroadcastReceiver br_read_db_terminpflege = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            export_terminpflege_array();
        }
    };


    private BroadcastReceiver br_delete_old_events = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            delete_old_events(context);
        }
    };

    private BroadcastReceiver br_websocket_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_websocket_online = true;
        }
    };

    private BroadcastReceiver br_websocket_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            is_websocket_online = false;
        }
    };
}

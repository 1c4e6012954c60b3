/*
 * Runs an Android service that keeps one WebSocket client to the backend and sends each outgoing
 * request either over that socket or, while the socket is offline, by starting HTTPService. It
 * imports every JSON reply into the encrypted local database. Other parts of the app reach it only
 * through local broadcasts: each receiver registered in onCreate maps one action string to a send
 * method, an import or an export. Replies go through refreshDataArray into the import_*_db
 * methods. Those broadcast READ_DB_* actions, which this same service receives; it answers by
 * decrypting rows into the static lists in PowerAlarm and broadcasting RELOAD_* to the UI. The
 * static DAO and the three static timers are shared by every instance, so start_data in onCreate
 * must run before any import or export touches the DAO.
 */
package de.zalreza.poweralarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.DbEvent;
import de.zalreza.poweralarm.dao.DbEventFile;
import de.zalreza.poweralarm.dao.DbFeedback;
import de.zalreza.poweralarm.dao.DbFmsGruppe;
import de.zalreza.poweralarm.dao.DbKdnr;
import de.zalreza.poweralarm.dao.DbMessengerGruppe;
import de.zalreza.poweralarm.dao.DbMessengerMessage;
import de.zalreza.poweralarm.dao.DbStatusGruppe;
import de.zalreza.poweralarm.dao.DbTermin;
import de.zalreza.poweralarm.dao.DbTerminGruppe;
import de.zalreza.poweralarm.dao.DbTriggerAlarm;
import de.zalreza.poweralarm.dao.ErrorDao;
import de.zalreza.poweralarm.dao.ErrorDatabase;
import de.zalreza.poweralarm.dao.InternalDao;
import de.zalreza.poweralarm.dao.InternalDatabase;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import javax.net.ssl.SSLParameters;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one WebSocket link to the backend, alternates between two server URIs on reconnect, and
 * turns server JSON into local files, preferences and local broadcasts.
 *
 * Backendservice to send external actions
 * via websocket or HTTP
 *
 * The DAO is held in a static field and used by every import here, so it must be set before any
 * response is processed.
 *
 * Android service that rebuilds the in-memory lists held in PowerAlarm from encrypted rows of the
 * local database and tells the UI to reload them through local broadcasts. Each export method
 * clears its target list first, so a failure part way leaves the list partly filled rather than
 * holding the old data.
 */
public class BackendService extends Service
{

    /**
     * These values match the action names written into outgoing JSON, but the send methods below
     * spell their action strings as literals, for example "get_data" in get_data. Changing a
     * constant here therefore changes nothing that is sent. A new action has to be written in both
     * places if the constants are meant to stay a true list of what the service sends.
     */
    public static final String REMOTE_ACTION_GET_DATA = "get_data";
    public static final String REMOTE_ACTION_SEND_ERRORS = "send_errors";
    public static final String REMOTE_ACTION_SEND_MESSENGER_MESSAGE = "messenger_message";
    public static final String REMOTE_ACTION_TESTPUSH_ALARM = "testpush";
    public static final String REMOTE_ACTION_TESTPUSH_INFO = "testpush_info";
    public static final String REMOTE_ACTION_REGISTER = "register";
    public static final String REMOTE_ACTION_UNREGISTER = "unregister";
    public static final String REMOTE_ACTION_GET_FILE = "get_file";
    public static final String REMOTE_ACTION_SET_RUCKMELDUNG = "rueckmeldung";
    public static final String REMOTE_ACTION_SET_TERMIN_RUCKMELDUNG = "termin_rueckmeldung";
    public static final String REMOTE_ACTION_TRIGGERALRM = "triggeralarm";
    public static final String REMOTE_ACTION_SET_DELIVERY = "set_delivery";
    public static final String REMOTE_ACTION_SET_TOKEN = "set_token";
    public static final String REMOTE_ACTION_SET_TERMIN_INSERT = "termin_insert";
    public static final String REMOTE_ACTION_SET_TERMIN_UPDATE = "termin_update";
    public static final String REMOTE_ACTION_SET_TERMIN_DELETE = "termin_delete";
    public static final String REMOTE_ACTION_SET_KEEPALIVE = "set_keepalive";
    public static final String REMOTE_ACTION_SET_FMS = "set_fms";
    public static final String REMOTE_ACTION_SET_DATA_ONLY = "set_dataonly";
    public static final String REMOTE_ACTION_SET_STATUS = "set_status";

    /**
     * These keys name rows of the data-update table. The import methods and refreshDataArray pass
     * the same strings as literals, such as "FEEDBACKS" in import_feedbacks_db and "STATUSDETAILS"
     * in the get_status branch, so a constant and its literal must stay equal for one kind of data
     * to keep a single row per kdnr.
     */
    private static final String DATAUPDATE_KEY_FEEDBACKS = "FEEDBACKS";
    private static final String DATAUPDATE_KEY_TERMINE = "TERMINE";
    private static final String DATAUPDATE_KEY_TERMINPFLEGE = "TERMINPFLEGE";
    private static final String DATAUPDATE_KEY_STATUSDETAILS = "STATUSDETAILS";
    private static final String DATAUPDATE_KEY_TRIGGERALARMS = "TRIGGERALARMS";
    private static final String DATAUPDATE_KEY_MESSENGERGRUPPEN = "MESSENGERGRUPPEN";
    private static final String DATAUPDATE_KEY_DBKDNR = "KDNR";
    /**
     * Same preference key that get_last_db_check and set_last_db_check spell out as a literal.
     * That stored value is the timestamp in milliseconds that delete_old_events compares against
     * to run its cleanup at most once per 24 hours.
     */
    private static final String PREFS_DB_LASTCHECK = "PREFS_DB_LASTCHECK";
    /**
     * Static, so other classes can reach the database through the service while it lives.
     * start_data assigns it and onDestroy sets it back to null. After that, every import or export
     * that calls it throws, and its own catch only logs the failure. Because it is shared,
     * destroying one instance also clears it for any other instance still running.
     */
    public static InternalDao sinternaldao;
    /**
     * The three timers are static, so a new instance reuses a timer an earlier one left behind.
     * onDestroy cancels them and sets them to null, and onCreate only creates one when the field
     * is null. Only timer_connection and timer_send_errors run tasks that do work: the connection
     * check every 5 seconds and the error upload check every 4 hours.
     */
    private static Timer timer_initial_data;
    private static Timer timer_send_errors;
    private static Timer timer_connection;
    /**
     * Created once in start_data and then used for all local encryption. Every import method
     * encrypts the raw JSON of a row with it before insert, and every export method decrypts the
     * blob and iv again. It stays null if the constructor throws, and later calls on it then throw
     * inside the callers' try blocks.
     */
    private CryptoClass crypto = null;
    /**
     * Only import_files reads this flag. It decides whether a received file also gets an encrypted
     * copy in the event-files table. The other import methods call crypto directly and store null
     * blob and iv when encryption throws; the export methods later skip such rows.
     */
    private boolean crypto_available = false;
    private Context main_context;
    /**
     * Filled on the main looper from the preferences websocket_url1 and websocket_url2, with
     * built-in defaults. check_connection moves currentURI back and forth between these two on
     * every timer tick while the socket is offline and the network is up.
     */
    private URI serverURI1;
    private URI serverURI2;
    private URI currentURI;
    /**
     * Set only through set_ws_status_online from the socket callbacks. The send methods use it to
     * choose between the socket route, a WEBSOCKET_SENDACTION broadcast, and the HTTPService
     * route. send_action still checks isOpen on the client itself before writing.
     */
    private boolean is_websocket_online = false;
    /**
     * Assigned in connectWebSocket before connect is called, and set to null in onClose. A null
     * value is the signal check_connection waits for before it starts a new connection attempt.
     * onCreate also only connects when the field is null.
     */
    private WebSocketClient mWebSocketClient = null;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Starts as true, so the first offline tick of check_connection may swap the server and
     * reconnect before any network callback has arrived. The ONLINE and OFFLINE broadcasts from
     * the network callback then keep it current.
     */
    private boolean is_connectivity_online = true;
    /**
     * Passed to the WebSocketClient constructor as its connect timeout in milliseconds, so a
     * handshake that takes longer than 2 seconds fails and ends in onError and onClose.
     */
    private final Integer connect_timeout = 2000;
    /**
     * Kept in milliseconds but divided by 1000 in onOpen, because setConnectionLostTimeout takes
     * seconds. The client therefore gets 3 seconds to notice a dead connection.
     */
    private final Integer lostconnect_timeout = 3000;
    /**
     * True between onBind and onUnbind. While false, the socket callbacks do not import replies.
     * They only work off the job queue and then stop the service, so a service started just to
     * deliver a job ends once it is done.
     */
    private boolean is_bound = false;
    /**
     * Raised by one in each onClose and reset to 0 in onOpen, so it holds the number of closes
     * since the last successful open.
     */
    private int connect_counter = 0;
    /**
     * Holds start intents that carry an action extra, added by onStartCommand. br_check_job_queue
     * removes one per broadcast, and only while the client is open, so jobs wait here until a
     * connection exists.
     */
    Queue<Intent> job_queue = new LinkedList<Intent>();

    /**
     * Lets only one caller at a time run export_kdnrs_array, so calls on different threads cannot
     * clear and refill PowerAlarm.kunden at the same time.
     */
    Lock kdnr_export_lock = new ReentrantLock();


    /**
     * Started from onOpen when an unbound service finds nothing to send. It delays stopSelf on its
     * own thread, so queued jobs get repeated chances to be sent first.
     */
    private BroadcastReceiver br_on_demand_shutdown = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(getClass().getName(), "br_on_demand_shutdown => stopSelf");
            new Thread(new Runnable()
            {
                // Runs on its own thread, so the loop sleeps that thread 500 ms per pass;
                // with max_wait_counter 8 and wait_counter starting at 0 the loop runs at least
                // nine passes (about 4.5 s) before stopSelf.
                int max_wait_counter = 8;
                int wait_counter = 0;

                @Override
                public void run()
                {
                    // The loop goes on while jobs remain queued, however many passes that takes.
                    // Each pass asks br_check_job_queue to send at most one job, so three queued
                    // jobs need at least three passes. With an empty queue it still runs until
                    // wait_counter passes max_wait_counter.
                    while (job_queue.size() > 0 || wait_counter <= max_wait_counter)
                    {
                        try
                        {
                            try
                            {
                                // Sent through the local broadcast manager, so br_check_job_queue
                                // takes the job on the main thread rather than on this background
                                // thread. This thread only paces the requests.
                                Intent broadcast_intent = new Intent("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE");
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
                            }
                            catch (Exception ex)
                            {
                                Log.e(getClass().getName(), "check_job_queue broadcast Error:" + ex.getMessage());
                                logError("check_job_queue broadcast Error:" + ex.getMessage());
                            }
                            Thread.sleep(500);
                        }
                        catch (InterruptedException ef)
                        {
                        }
                        // Counted whether or not the sleep was interrupted, so an interruption
                        // shortens the wait but never stops the loop from ending.
                        wait_counter++;
                    }
                    Log.d(getClass().getName(), "br_on_demand_shutdown => stopSelf");
                    // Called from the background thread after the loop. stopSelf ends the started
                    // state. Once nothing is bound, the platform then calls onDestroy, which
                    // closes the socket, cancels the timers and unregisters every receiver.
                    stopSelf();
                }
            }).start();
        }
    };


    /**
     * Fed by the ONLINE broadcast that the network callback in registerConnectivityNetworkMonitor
     * sends. check_connection reads the flag before it swaps servers or reconnects.
     */
    private BroadcastReceiver br_connectivity_online = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            is_connectivity_online = true;
        }
    };


    /**
     * Counterpart of br_connectivity_online. While the flag is false, check_connection still
     * broadcasts WEBSOCKET_OFFLINE each tick but neither swaps the server nor reconnects.
     */
    private BroadcastReceiver br_connectivity_offline = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            is_connectivity_online = false;
        }
    };

    /**
     * Sends one queued job per broadcast, so N jobs need N broadcasts. onStartCommand, onOpen,
     * onMessage and the shutdown thread each send one, which is how jobs that arrived before the
     * connection get drained later.
     */
    private BroadcastReceiver br_check_job_queue = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(mWebSocketClient != null)
            {
                // A null or closed client leaves the job in the queue, so it waits for a later
                // check broadcast after onOpen.
                if(mWebSocketClient.isOpen())
                {
                    // poll removes the job before it is handled. A job whose send then fails
                    // inside send_action is logged and not put back, so it is not retried.
                    Intent return_intent = job_queue.poll();
                    if (return_intent != null)
                    {
                        try
                        {
                            if (return_intent.hasExtra("action"))
                            {
                                String return_action = return_intent.getStringExtra("action");
                                // Action values are compared exactly. The first three use short
                                // names while the status job uses the full package-prefixed name.
                                // A queued intent with any other action value is taken from the
                                // queue and dropped without a send.
                                if (return_action.contentEquals("ACTION_SET_KEEPALIVE"))
                                {
                                    set_keepalive();
                                }
                                else if (return_action.contentEquals("ACTION_SET_DELIVERY"))
                                {
                                    String tid = return_intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_TID");
                                    set_delivery(tid);
                                }
                                else if (return_action.contentEquals("ACTION_SET_TOKEN"))
                                {
                                    String token = return_intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_TOKEN");
                                    set_token(token);
                                }
                                else if (return_action.contentEquals("de.zalreza.poweralarm.ACTION_SET_OWN_STATUS"))
                                {
                                    String status = return_intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_STATUS");
                                    String kdnr = return_intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");
                                    // Jobs from the queue always pass true for the geofence flag.
                                    // Over the socket, set_own_status therefore adds geofence with
                                    // the value 1 for every status change that arrives through
                                    // onStartCommand.
                                    set_own_status(status, kdnr, true);
                                }
                                // Removes the action from the intent object after dispatch, so the
                                // same object no longer matches any branch if it is handled again.
                                return_intent.removeExtra("action");
                            }
                        }
                        catch (Exception ex)
                        {
                            Log.e(getClass().getName(), "br_check_job_queue Error:" + ex.getMessage());
                            logError("br_check_job_queue Error:" + ex.getMessage());
                        }
                    }
                }
                // Logs the queue size whenever a client exists, open or not. A null client returns
                // without any log.
                Log.d(getClass().getName(), "job action => job_queue.size:"+job_queue.size());
            }
        }
    };


    /**
     * Target of every WEBSOCKET_SENDACTION broadcast. The send methods put one action as a JSON
     * string into the extra; this receiver parses it and gives it to send_action, which wraps it
     * in the full envelope with device data and last updates. The wrapping therefore happens later
     * on the main thread, not in the caller.
     */
    private BroadcastReceiver br_send_action = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_ACTION"))
            {
                String json_string = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_ACTION");
                JSONObject json_data;
                try
                {
                    // Text that is not a JSON object throws here. The action is then only logged,
                    // with the received text, and neither sent nor queued.
                    json_data = new JSONObject(json_string);
                    send_action(json_data);
                }
                catch (Exception ex)
                {
                    Log.e(getClass().getName(), "JSON send Error:" + ex.getMessage());
                    Log.e(getClass().getName(), "=> empfangen:" + json_string);
                }
            }
        }
    };

    /**
     * Both the status and the kdnr extra are required, or nothing is sent. from_geofence is true
     * whenever the geofence extra exists, whatever value it holds.
     */
    private BroadcastReceiver br_set_own_status = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_STATUS") && intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");
                String status = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_STATUS");
                boolean from_geofence = intent.hasExtra("de.zalreza.poweralarm.PARAMETER_GEOFENCE");
                set_own_status(status, kdnr, from_geofence);
            }
        }
    };

    /**
     * Receives reply JSON delivered by broadcast and imports it on the main looper, whereas
     * onMessage calls refreshDataArray directly on the socket's own thread. An intent without
     * DATA_JSON is ignored.
     */
    private LocationBroadcastReceiver br_import_response_data = new LocationBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.hasExtra("DATA_JSON"))
                {
                    final String data = intent.getStringExtra("DATA_JSON");
                    // The text is captured as final so the posted runnable can read it after
                    // onReceive has returned. The import then runs as a later main-thread task.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshDataArray(data);
                        }
                    });

                }
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "onReceive Error:" + ex.getMessage());
                logError("onReceive Error:" + ex.getMessage());
            }
        }
    };

    /**
     * The receivers from here on are thin adapters. Each maps one broadcast action registered in
     * onCreate to one private method, so the method's own rules decide between the socket and HTTP
     * routes.
     */
    private BroadcastReceiver br_get_data = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            get_data();
        }
    };

    /**
     * Manual trigger for uploading the error log. The periodic send_logged_errors also ends up
     * here by broadcasting ACTION_SEND_ERRORS.
     */
    private BroadcastReceiver br_send_errors = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_errors();
        }
    };


    /**
     * Asks the backend to send a test alarm push; see send_testpush_alarm for the route taken.
     */
    private BroadcastReceiver br_testpush = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_testpush_alarm();
        }
    };


    /**
     * Same as br_testpush but for the info variant, see send_testpush_info.
     */
    private BroadcastReceiver br_testpush_info = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_testpush_info();
        }
    };


    /**
     * The mail extra gates the call. The password may arrive as null, and the device id falls back
     * to the empty string, which set_register treats as no replacement on the socket route.
     */
    private BroadcastReceiver br_register = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("PARAMETER_MAIL"))
            {
                String code_mail = intent.getStringExtra("PARAMETER_MAIL");
                String code_password = intent.getStringExtra("PARAMETER_PASSWORD");
                String register_deviceid = "";
                if (intent.hasExtra("PARAMETER_DEVICEID"))
                {
                    register_deviceid = intent.getStringExtra("PARAMETER_DEVICEID");
                }
                set_register(code_mail, code_password, register_deviceid);
            }
        }
    };


    /**
     * Unregisters one kdnr on the backend and removes all of its local data, then rebuilds every
     * list from the smaller tables.
     */
    private BroadcastReceiver br_unregister = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
                {
                    String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");

                    // The unregister action is only queued here: LocalBroadcastManager delivers
                    // WEBSOCKET_SENDACTION later on the main thread. By the time br_send_action
                    // builds the envelope, the deletions below have already run, so the
                    // lastupdates and lastevents sent with it no longer list this kdnr.
                    set_unregister(kdnr);

                    // Removes every row of this kdnr from each table, including its data-update
                    // rows. A later get_data therefore reports no lastupdate for it and nothing
                    // stale is left for the exports to show.
                    sinternaldao.deleteAllKDNR(kdnr);
                    sinternaldao.deleteAllEventFilesKDNR(kdnr);
                    sinternaldao.deleteAllEventsKDNR(kdnr);
                    sinternaldao.deleteAllFeedbacksKDNR(kdnr);
                    sinternaldao.deleteAllFmsGruppenKDNR(kdnr);
                    sinternaldao.deleteAllStatusGruppenKDNR(kdnr);
                    sinternaldao.deleteAllTriggerAlarmKDNR(kdnr);
                    sinternaldao.deleteAllMessengerGruppenKDNR(kdnr);
                    sinternaldao.deleteAllMessengerMessagesKDNR(kdnr);
                    sinternaldao.deleteAllTermineKDNR(kdnr);
                    sinternaldao.deleteAllTerminGruppeKDNR(kdnr);
                    sinternaldao.deleteAllDataUpdatesKDNR(kdnr);

                    // Rebuilds all PowerAlarm lists from the now smaller tables and sends the
                    // reload broadcasts, so the UI drops the removed kdnr.
                    brodcast_reload_from_db_all();
                }
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "br_unregister Error:" + ex.getMessage());
                logError("br_unregister Error:" + ex.getMessage());
            }
        }
    };


    /**
     * Empties every local table, reloads the now empty lists and then asks for fresh data. Because
     * the data-update table is empty too, a socket request built afterwards carries an empty
     * lastupdates array.
     */
    private BroadcastReceiver br_db_deletealltables = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                sinternaldao.deleteKdnrTable();
                sinternaldao.deleteEventFilesTable();
                sinternaldao.deleteEventsTable();
                sinternaldao.deleteFeedbacksTable();

                sinternaldao.deleteFmsGruppenTable();
                sinternaldao.deleteStatusGruppenTable();
                sinternaldao.deleteTriggerAlarmTable();
                sinternaldao.deleteMessengerGruppenTable();
                sinternaldao.deleteMessengerMessagesTable();
                sinternaldao.deleteTermineTable();
                sinternaldao.deleteTerminGruppeTable();
                sinternaldao.deleteDataUpdatesTable();
                brodcast_reload_from_db_all();

                // Runs after the reload is posted. The request is sent over the socket when the
                // flag says online and through HTTPService otherwise.
                get_data();
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "br_db_deletealltables Error:" + ex.getMessage());
                logError("br_db_deletealltables Error:" + ex.getMessage());
            }
        }
    };


    /**
     * Requests one file by uid. The file comes back in a later reply's files array, which
     * import_files stores and confirms with MESSAGE_PROCESSED_GET_FILE carrying the same uid.
     */
    private BroadcastReceiver br_get_file = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID"))
            {
                String file_uid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID");
                get_file(file_uid);
            }
        }
    };


    /**
     * The event uid is required. Text and id default to the empty string, which set_rueckmeldung
     * leaves out of the request on both routes.
     */
    private BroadcastReceiver br_set_rueckmeldung = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_EVENT_UID"))
            {
                String event_uid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_EVENT_UID");
                String feedback_text = "";
                String feedback_id = "";
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_TEXT"))
                {
                    feedback_text = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_TEXT");
                }
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_ID"))
                {
                    feedback_id = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_RUECKMELDUNG_ID");
                }
                set_rueckmeldung(event_uid, feedback_text, feedback_id);
            }

        }
    };


    private BroadcastReceiver br_set_termin_rueckmeldung = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both ids default to 0. Nothing is sent without a termin id extra, while a missing
            // feedback id is sent as 0.
            Integer termin_id = 0;
            Integer rueckmeldung_id = 0;

            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_ID"))
            {
                termin_id = intent.getIntExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_ID", 0);
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_RUECKMELDUNG_ID"))
                {
                    rueckmeldung_id = intent.getIntExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_RUECKMELDUNG_ID", 0);
                }
                set_termin_rueckmeldung(termin_id, rueckmeldung_id);
            }

        }
    };


    /**
     * Only the kdnr extra is checked. Any other missing extra arrives as null, and JSONObject.put
     * with a null value leaves that key out of the socket request entirely.
     */
    private BroadcastReceiver br_triggeralarm = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");
                String kuerzel = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KUERZEL");
                String text = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_TEXT");
                String info = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_INFO");
                String lat = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_LAT");
                String lng = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_LNG");

                set_triggeralarm(kdnr, kuerzel, text, info, lat, lng);
            }
        }
    };


    /**
     * The kdnr extra only gates the call. The tid extra is read separately, is not checked and may
     * be null, in which case put omits it from the socket request.
     */
    private BroadcastReceiver br_set_delivery = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String tid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_TID");
                set_delivery(tid);
            }
        }
    };


    /**
     * Goes straight to send_action, so it is sent only over an open socket; otherwise it is logged
     * and dropped.
     */
    private BroadcastReceiver br_set_keepalive = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            set_keepalive();
        }
    };


    /**
     * The kdnr extra gates the call. Status and id extras may be null and are then left out of the
     * socket request by JSONObject.put.
     */
    private BroadcastReceiver br_set_fms = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");
                String fms_status = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_FMS_STATUS");
                String fms_id = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_FMS_ID");

                set_fms(kdnr, fms_status, fms_id);
            }
        }
    };


    /**
     * No extra is required. A missing data extra hands null to set_dataonly, which then sends the
     * action without a data_only key over the socket.
     */
    private BroadcastReceiver br_set_dataonly = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String data = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_DATA_ONLY");
            set_dataonly(data);
        }
    };


    /**
     * Builds a payload per group member. For the group whose id equals the gruppenid extra, each
     * member gets the message cut into 190-character blocks, each block encrypted with that
     * member's public key, plus the member's device id and position.
     */
    private BroadcastReceiver br_messenger_message = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            JSONObject result0 = new JSONObject();
            try
            {
                String message = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_MESSAGE");
                // Without the gruppenid extra the id stays empty. Only a group with an empty id
                // could then match, so the payload is usually sent with neither gruppenid nor
                // members.
                String gruppenid = "";
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID"))
                {
                    gruppenid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID");
                    result0.put("gruppenid", gruppenid);
                }

                // Reads PowerAlarm.messenger_gruppen as last filled by
                // export_messengergruppen_array. The member list and keys used are those of the
                // most recent export, not a fresh database read.
                for (int idx = 0; idx < PowerAlarm.messenger_gruppen.size(); idx++)
                {
                    MessengerGruppen current_messenger_gruppen = PowerAlarm.messenger_gruppen.get(idx);

                    if (current_messenger_gruppen.get_id().equalsIgnoreCase(gruppenid))
                    {
                        JSONArray messenger_members = new JSONArray();

                        current_messenger_gruppen.get_kdnr();
                        for (int idx0 = 0; idx0 < current_messenger_gruppen._members.size(); idx0++)
                        {
                            MessengerMember current_messenger_member = current_messenger_gruppen._members.get(idx0);

                            JSONObject messenger_member = new JSONObject();
                            JSONArray messenger_member_cipherparts = new JSONArray();

                            messenger_member.put("deviceid", current_messenger_member.get_deviceid());
                            // The id sent is the member's index in this group's list, counting
                            // from 0, not a stored member id.
                            messenger_member.put("id", idx0);

                            // The split is by characters, not bytes. A 400-character message
                            // becomes blocks of 190, 190 and 20 characters, and every member gets
                            // the same split. A null message throws here, and the outer catch
                            // drops the whole send.
                            String[] data_sendblocks = splitString(message, 190);

                            // each block is encrypted separately with the member's RSA public key
                            PublicKey publicKey = null;
                            try
                            {
                                // The stored key is Base64 text of an X.509 encoded RSA key. If
                                // decoding or key generation fails, publicKey stays null and is
                                // still passed to encryptWithPublicKey, whose outcome for null
                                // decides what that member receives.
                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(current_messenger_member.get_publickey().getBytes(), Base64.NO_WRAP)));
                            }
                            catch (Exception ex)
                            {
                                Log.e(getClass().getName(), "X509EncodedKeySpec Error:" + ex.getMessage());
                            }

                            ArrayList<String> cipher_blocks = crypto.encryptWithPublicKey(data_sendblocks, publicKey);
                            for (int x = 0; x < cipher_blocks.size(); x++)
                            {
                                messenger_member_cipherparts.put(cipher_blocks.get(x));
                            }

                            messenger_member.put("cipherparts", messenger_member_cipherparts);
                            messenger_members.put(messenger_member);
                        }
                        result0.put("members", messenger_members);
                    }
                }
                // Sent even when no group matched; the payload then holds at most the gruppenid.
                // Only the socket route exists, see send_messenger_messaage.
                send_messenger_messaage(result0);
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "broadcast Error:" + ex.getMessage());
                logError("broadcast Error:" + ex.getMessage());
            }
        }
    };


    /**
     * The READ_DB_* receivers are the other end of the broadcasts that the import methods and
     * refreshDataArray send after a change. They also let UI code ask for a rebuild of one list.
     */
    private BroadcastReceiver br_read_db_kdnrs = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            export_kdnrs_array();
        }
    };

    private BroadcastReceiver br_read_db_events = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            export_events_array();
        }
    };


    /**
     * Pages further events into the existing list without clearing it. The offset extra is read as
     * a long and defaults to 0 when absent.
     */
    private BroadcastReceiver br_read_db_events_more = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            long offset = 0;

            if (intent.hasExtra("offset"))
            {
                offset = intent.getExtras().getLong("offset");
            }
            export_events_array_more(offset);
        }
    };

    private BroadcastReceiver br_read_db_fmsgruppen = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            export_fmsgruppen_array();
        }
    };


    /**
     * Must run before any import or export. It creates the crypto helper once per instance and
     * fetches the DAO from the database singleton. Failures are only logged, which leaves crypto
     * or sinternaldao null, and every later use then throws inside its caller's catch.
     */
    private void start_data() {
        if (crypto == null) {
            try {
                crypto = new CryptoClass(main_context);
                // A helper that exists but reports no local crypto support still stays in crypto.
                // Only import_files reads crypto_available; the other imports call the helper
                // anyway.
                crypto_available = crypto.isAvaiableCryptoLocalDb();
                if (!crypto_available) {
                    Log.e(getClass().getName(), "!!isAvailableCryptoLocalDb");
                }
            } catch (Exception er) {
                Log.e(getClass().getName(), "CryptoClass(): " + er.getMessage(), er);
            }
        }
        try {
            // Both branches fetch the DAO again, so a DAO left in the static field by an earlier
            // instance is replaced with the current database's.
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

    /**
     * Order matters. start_data prepares crypto and the DAO before any receiver can start an
     * import or export. The receivers are registered next, then the network callback. The server
     * addresses, the connection timer and the first connect are posted to the main looper and run
     * after onCreate returns.
     */
    @Override
    public void onCreate() {
        main_context = this.getApplicationContext();
        start_data();
        // The first four registrations are outside the try block, so an exception there leaves
        // onCreate. An exception inside the try skips only the registrations that follow it, and
        // the service then runs without them.
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_online,
                new IntentFilter("de.zalreza.poweralarm.ONLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_offline,
                new IntentFilter("de.zalreza.poweralarm.OFFLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_send_action,
                new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_SENDACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_check_job_queue,
                new IntentFilter("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE"));
        try {
            // These use the application context while the first four use the service itself.
            // LocalBroadcastManager.getInstance keeps one instance per application context, so all
            // of them register with the same manager that onDestroy unregisters from.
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
        registerConnectivityNetworkMonitor();
        // Runs later as a main-thread task, after onCreate and anything already queued on the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The settings websocket_url1 / websocket_url2 give the server addresses, these constants by default.
                    SharedPreferences serverPrefs = PreferenceManager.getDefaultSharedPreferences(BackendService.this);
                    // If parsing throws, the catch only logs it and the fields keep their previous
                    // values, which are null on a fresh instance.
                    BackendService.this.serverURI1 = new URI(serverPrefs.getString("websocket_url1", "wss://app.alarmhub.example:8080"));
                    BackendService.this.serverURI2 = new URI(serverPrefs.getString("websocket_url2", "wss://app2.alarmhub.example:8080"));
                } catch (Exception error) {
                    Log.e(getClass().getName(), "onCreate Error:" + error.getMessage());
                }
                // Every run starts on the first server. check_connection switches to the other one
                // on each tick the socket is offline.
                currentURI = serverURI1;
                if (timer_connection == null) {
                    timer_connection = new Timer();
                }
                // First check 5.5 seconds after this task runs, then every 5 seconds on the
                // timer's own thread. The extra half second lets the connect below finish or fail
                // before the first check.
                timer_connection.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        check_connection();
                    }
                }, 5500, 5000); // alle 5 Sek.
                // Skips connecting when a client already exists; check_connection likewise only
                // connects when the field is null.
                if (mWebSocketClient == null) {
                    connectWebSocket();
                }
                // Only a bound service restores the lists from the database here; a service
                // started only for queued jobs skips it. Old events are pruned and the full reload
                // sent only when export_kdnrs_array found at least one kdnr row.
                if (is_bound) {
                    if (export_kdnrs_array()) {
                        delete_old_events(getBaseContext());
                        brodcast_reload_from_db_all();
                    } else {
                        Log.e(getClass().getName(), "export_kdnrs_array FALSE");
                    }
                }
            }
        });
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

        // First run 15 seconds after onCreate, then every 14,400,000 ms, which is 4 hours.
        // send_logged_errors adds its own 2-hour minimum between uploads and its other conditions
        // on top.
        timer_send_errors.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                send_logged_errors();
            }
        }, 15000, 14400000);    // nach 15 Sek., dann alle 4 Std.
    }

    /**
     * Clearing the flag makes later socket callbacks stop importing. They then drain the job queue
     * and stop the service instead.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        is_bound = false;
        return super.onUnbind(intent);
    }

    /**
     * Each start intent with an action extra is queued and a check broadcast is sent. If the
     * socket is not open yet, the job waits until onOpen or onMessage sends another check.
     * START_NOT_STICKY means the platform does not recreate a killed service unless new start
     * intents arrive.
     */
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
        return START_NOT_STICKY;
    }

    /**
     * Tears down in this order: network callback, the error and initial-data timers, the shared
     * DAO, the connection timer and the socket, an offline broadcast, then every receiver. Because
     * the timers and the DAO are static, this also affects any other instance that shares them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterConnectivityNetworkMonitor();
            if (timer_initial_data != null) {
                timer_initial_data.cancel();
                timer_initial_data = null;
            }
            if (timer_send_errors != null) {
                timer_send_errors.cancel();
                timer_send_errors = null;
            }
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
            if (mWebSocketClient != null) {
                // close starts the closing handshake. onClose later reports offline on the socket
                // thread and raises connect_counter; the field is set to null here right away.
                mWebSocketClient.close();
                mWebSocketClient = null;
            }
        } catch (Exception destroyError) {
            Log.e(getClass().getName(), "onDestroy Error:" + destroyError.getMessage());
            logError("onDestroy Error:" + destroyError.getMessage());
        }
        try {
            // Tells listeners the socket is offline even before onClose has reported it, so the UI
            // does not keep showing a live connection after the service ends.
            Intent offlineIntent = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(offlineIntent);
        } catch (Exception broadcastError) {
            Log.e(getClass().getName(), "onDestroy broadcast Error:" + broadcastError.getMessage());
            logError("onDestroy broadcast Error:" + broadcastError.getMessage());
        }
        try {
            // Uses the service as context while some registrations used the application context;
            // both resolve to the same manager, so each receiver is found and removed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_offline);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_online);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_send_action);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_check_job_queue);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_on_demand_shutdown);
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
        // count rounds up. 400 characters at len 190 give ceil(2.105...) = 3 chunks. An empty
        // source gives 0 chunks and an empty array, and a null source throws on length.
        int count = (int) Math.ceil((double) src.length() / len);
        String[] ss = new String[count];
        for (int i = 0; i < count; i++) {
            // The last chunk is cut at the end of the string: for i = 2 and length 400 this is
            // substring(380, 400), 20 characters.
            ss[i] = src.substring(i * len, Math.min(src.length(), (i + 1) * len));
        }
        return ss;
    }

    /**
     * Turns platform network callbacks into the ONLINE and OFFLINE local broadcasts that set
     * is_connectivity_online. The callbacks fire once per network, so losing one of several
     * networks still sends OFFLINE, and the next onAvailable sends ONLINE again.
     */
    private void registerConnectivityNetworkMonitor() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
            // The callback is kept in networkCallback so unregisterConnectivityNetworkMonitor can
            // remove the same object in onDestroy.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Exception monitorError) {
            Log.e(getClass().getName(), "registerConnectivityNetworkMonitor Error:" + monitorError.getMessage());
            logError(monitorError.getMessage());
        }
    }

    /**
     * Fails, and only logs, when the callback was never registered, for example because
     * registration threw in onCreate.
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

    /**
     * Receivers for the remaining READ_DB_* actions registered in onCreate; each only runs the
     * matching export.
     */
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


    /**
     * Lets other components ask for the cleanup. The 24-hour gate inside delete_old_events still
     * applies, so repeated requests within a day do nothing.
     */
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


    /**
     * For each entry with non-empty Base64 data it decodes the bytes, stores an encrypted copy as
     * an event-file row when local crypto is available, always writes the plain bytes to a private
     * file named uid.ext, and then broadcasts MESSAGE_PROCESSED_GET_FILE with the uid.
     */
    private void import_files(JSONObject jsonRootObject) {

        try {
            if (jsonRootObject.has("files")) {

                JSONArray filesArray = jsonRootObject.getJSONArray("files");

                byte [] dataAsBytes = null;
                byte [] ivAsBytes = null;

                for (int i = 0; i < filesArray.length(); i++) {
                    JSONObject file_json = filesArray.getJSONObject(i);

                    String kdnr = file_json.optString("kdnr");
                    String file_uid = file_json.optString("uid");
                    String eventuid = file_json.optString("eventuid");
                    file_json.optString("name");
                    String ext = file_json.optString("ext");
                    String base64 = file_json.optString("data");
                    // For uid abc and ext pdf the file is abc.pdf. An empty ext gives abc. with a
                    // trailing dot, and a missing uid gives a name that starts with the dot.
                    String save_filename = String.format("%s.%s", file_uid, ext);
                    byte[] asbyte = null;

                    // entries without data are skipped entirely, without a broadcast
                    if (!base64.contentEquals("")) {
                        // Base64.DEFAULT accepts line breaks in the data. Invalid Base64 throws
                        // IllegalArgumentException, which the outer catch logs, and all later
                        // entries in the array are then not handled.
                        asbyte = Base64.decode(base64, Base64.DEFAULT);
                        if (crypto_available) {
                            try {
                                cryptoData ret = crypto.encryptBytesLocalDb(asbyte);
                                dataAsBytes = ret.getDataBase64();
                                ivAsBytes = ret.getIvBase64();
                            }catch (Exception e){

                                    Log.e(getClass().getName(),"CryptoClass(): "+e.getMessage(),e);
                            }
                            try {
                                final DbEventFile eventFile = new DbEventFile();
                                eventFile.kdnr = kdnr;
                                eventFile.uid = file_uid;
                                eventFile.eventuid = eventuid;
                                eventFile.blob = dataAsBytes;
                                eventFile.iv = ivAsBytes;
                                // The row links the file to its event through eventuid and kdnr,
                                // so the kdnr-based deletes in br_unregister and the old-file
                                // cleanup in delete_old_events can find it.
                                sinternaldao.insertEventFiles(eventFile);
                            } catch(Exception e){
                                Log.e(getClass().getName(),"insertEventFiles Error:"+e.getMessage());
                                logError("insertEventFiles Error:"+e.getMessage());
                            }
                            // The plain file is written in both branches, so a copy readable by
                            // the app is always on disk; the database row holds only the encrypted
                            // copy.
                            save_file(save_filename, asbyte);
                        } else {
                            save_file(save_filename, asbyte);
                        }
                        try {
                            // One broadcast per stored file, sent even if the database insert or
                            // the file write failed, since those failures are only logged.
                            Intent in = new Intent("de.zalreza.poweralarm.MESSAGE_PROCESSED_GET_FILE");
                            in.putExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID", file_uid);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
                        }catch (Exception e){
                            Log.e(getClass().getName(),"broadcast import_files Error:"+e.getMessage());
                            logError("broadcast import_files Error:"+e.getMessage());
                        }
                    }

                }

            }
        } catch (Exception e) {
            Log.e(getClass().getName(),"Exception import_files:"+e.getMessage());
            logError("Exception import_files:"+e.getMessage());
        }
    }

    /**
     * Writes with MODE_PRIVATE, which replaces any file of the same name, so a file fetched again
     * overwrites the earlier copy. Failures are logged and reported through logError; the return
     * value is true in either case.
     */
    private boolean save_file(String filename, byte [] save_file) {
        FileOutputStream fos = null;
        try {
        fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(save_file, 0, save_file.length);
        fos.close();
        }catch (Exception e){
            Log.e(getClass().getName(),"save_file Error:"+e.getMessage());
            logError("save_file Error:"+e.getMessage());

        }

        return true;
    }

    /**
     * Stores the uid of each device entry longer than five characters, so with several such
     * entries the last one wins. Shorter or missing uids leave the stored value unchanged.
     */
    private void import_uid(Context context,JSONObject jsonRootObject) {

        try {
            if (jsonRootObject.has("device")) {
                JSONArray filesArray = jsonRootObject.getJSONArray("device");

                for (int i = 0; i < filesArray.length(); i++) {
                    JSONObject file_json = filesArray.getJSONObject(i);
                    String temp_uid = file_json.optString("uid");
                    if(temp_uid.length()>5){
                        save_device_uid(temp_uid);
                    }
                }


            }
        } catch (Exception e) {
            Log.e(getClass().getName(),"import_uid Error:"+e.getMessage());
            logError("import_uid Error:"+e.getMessage());
        }
    }

    /**
     * commit writes synchronously, so the uid is saved before the method returns, unlike
     * set_last_db_check, which uses apply.
     */
    private boolean save_device_uid(String device_uid) {
        //create new SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //create new editor
        SharedPreferences.Editor editor = prefs.edit();
        //add some settings
        editor.putString("device_uid", device_uid);
        //apply settings
        editor.commit();
        return true;
    }
    /**
     * Reports the result of a trigger alarm request. With no success key it shows a short toast
     * with the success text. An explicit true or false sends TRIGGERALARM_SUCCESS or
     * TRIGGERALARM_ERROR. A triggeralarm value that is not an object throws and is only logged.
     */
    private void check_triggeralarm_response(Context context,JSONObject jsonRootObject) {

        try {
            JSONObject  ta_json= jsonRootObject.getJSONObject("triggeralarm");
            boolean success = false;
            if (! ta_json.has("success")) {
                Toast.makeText(context, R.string.txt_triggeralarm_success, Toast.LENGTH_SHORT).show();
            } else {
                success = ta_json.getBoolean("success");
                if (success) {
                    try {
                        Intent in = new Intent("de.zalreza.poweralarm.TRIGGERALARM_SUCCESS");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
                    } catch(Exception e){
                        Log.e(getClass().getName(),"broadcast check_triggeralarm_response Error:"+e.getMessage());
                        logError("broadcast check_triggeralarm_response Error:"+e.getMessage());
                    }
                } else {
                    try {
                        Intent in = new Intent("de.zalreza.poweralarm.TRIGGERALARM_ERROR");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
                    } catch (Exception e){
                        Log.e(getClass().getName(),"broadcast check_triggeralarm_response Error:"+e.getMessage());
                        logError("broadcast check_triggeralarm_response Error:"+e.getMessage());
                    }
                }

            }
        } catch (Exception e) {
            Log.e(getClass().getName(),"check_triggeralarm_response Error:"+e.getMessage());
            logError("check_triggeralarm_response Error:"+e.getMessage());
        }
    }

    /**
     * Hands the text and this class name to ErrorLoggingService with ACTION_INSERT_DATA. A null
     * text, as from an exception without a message, is dropped. A failure here goes only to the
     * log, so a broken error service cannot make logError call itself.
     */
    private void logError(String error) {
        try {
            if (error != null) {
                Intent serviceIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
                serviceIntent.setAction("ACTION_INSERT_DATA");
                serviceIntent.putExtra("DATA_INSERT_DATA", error);
                serviceIntent.putExtra("DATA_CLASSNAME", getClass().getName());
                startService(serviceIntent);
            }
        } catch (Exception e){
            Log.e(getClass().getName(),e.getMessage());
        }

    }

    /**
     * Opens the error database, reads the count and closes the instance again. Any failure returns
     * 0, which keeps send_logged_errors from uploading.
     */
    private Long getErrorCountInDataBase() {
        Long return_value=0L;
        try {
            return_value = ErrorDatabase.getDatabaseInstance(BackendService.this).errorDao().getCount();
            ErrorDatabase.destroyInstance();
        } catch (Exception e){
            if (e.getMessage()!=null){
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        return return_value;
    }

    /**
     * Returns 0 when no check was ever stored. delete_old_events then measures from the epoch, so
     * the first call after install always runs the cleanup.
     */
    public static long get_last_db_check (Context c) {
        long result = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        result = prefs.getLong("PREFS_DB_LASTCHECK", 0);
        Log.d(c.getClass().getName(),"get_last_db_check "+result);
        return result;
    }

    /**
     * apply writes asynchronously, and the method returns true whether or not the write later
     * succeeds.
     */
    public static boolean set_last_db_check(Context context, long lastupdate) {
        //create new SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //create new editor
        SharedPreferences.Editor editor = prefs.edit();
        //add some settings
        editor.putLong("PREFS_DB_LASTCHECK", lastupdate);
        //apply settings
        editor.apply();
        return true;
    }

    /**
     * Runs every 5 seconds on the timer thread. While online it broadcasts WEBSOCKET_ALIVE. While
     * offline it broadcasts WEBSOCKET_OFFLINE and, if the network is up, flips currentURI to the
     * other server and connects when no client exists. For example, after a close on server 1, the
     * next tick moves to server 2 and connects there; if that also closes, the tick after moves
     * back.
     */
    private void check_connection(){
        try {
            if (is_websocket_online) {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_ALIVE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
            } else {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                if (is_connectivity_online) {
                    // A currentURI equal to neither server, for example after a failed preference
                    // parse, is left as it is.
                    if (currentURI.equals(serverURI2))
                        currentURI = serverURI1;
                    else if (currentURI.equals(serverURI1))
                        currentURI = serverURI2;
                    // A client that has not yet reported onClose still counts as an attempt in
                    // progress, so the next attempt starts only after the close callback clears
                    // the field.
                    if (mWebSocketClient == null)
                        connectWebSocket();
                }
            }
        } catch (Exception e){
            Log.e(getClass().getName(),"check_connection Error:"+e.getMessage());
            logError("check_connection Error:"+e.getMessage());
        }
    }
    /**
     * Wraps one action in the envelope the backend receives: the device description, an actions
     * array with this action, and the stored lastupdates and lastevents. A null action gives an
     * empty actions array. Nothing is queued here: a null or closed client means the action is
     * logged and lost.
     */
    public void send_action(JSONObject send_action){
        if(mWebSocketClient!=null){
            if (mWebSocketClient.isOpen()) {
                JSONObject dev_json = get_json_device_object();

                JSONObject send_data = new JSONObject();
                JSONArray actions = new JSONArray();
                try {
                    if (send_action != null) {
                        actions.put(send_action);
                    }
                    send_data.putOpt("device",dev_json);
                    send_data.putOpt("actions",actions);
                    // Both arrays are read from the local tables at send time, so deleting
                    // data-update or event rows changes what the next request reports.
                    send_data.putOpt("lastupdates",get_json_lastupdates_object());
                    send_data.putOpt("lastevents",get_json_lastevents_object());
                } catch (Exception e) {
                    Log.e(getClass().getName(), "send_action Error:"+e.getMessage());
                    logError("send_action Error:"+e.getMessage());
                }

                String send_string = send_data.toString();
                try {
                    mWebSocketClient.send(send_string);
                } catch(Exception e){
                    Log.e(getClass().getName(), "send_action mWebSocketClient Error:"+e.getMessage());
                    logError("send_action mWebSocketClient Error:"+e.getMessage());
                }
            } else {
                Log.e(getClass().getName(), "mWebSocketClient not open");
            }

        }else{
            Log.e(getClass().getName(), "mWebSocketClient ==null");
        }
    }

    /**
     * Collects build, app and key data on each call. PowerAlarm supplies token, uid and versions,
     * and getPublickey builds a new CryptoClass every time, so the device object always reflects
     * the current key.
     */
    private JSONObject get_json_device_object() {
        String model = Build.DEVICE;
        String manufacturer =Build.MANUFACTURER;
        String version =Build.VERSION.RELEASE ;
        Integer sdk_int =Build.VERSION.SDK_INT;
        String device_token = PowerAlarm.getDeviceToken(getBaseContext());
        String device_uid = PowerAlarm.getUID(getBaseContext());
        String app_version = PowerAlarm.getVersionCode(getBaseContext());
        String app_name = PowerAlarm.getVersionName(getBaseContext());
        String public_key = getPublickey();

        JSONObject dev_json=new JSONObject();

        try {
            dev_json.put("uid", device_uid);
            dev_json.put("publickey", public_key);
            dev_json.put("token", device_token);
            dev_json.put("appversion", app_version);
            dev_json.put("appname", app_name);
            dev_json.put("version", version);
            dev_json.put("manufacturer", manufacturer);
            dev_json.put("model", model);
            // The later puts for name and platform replace these two values, because JSONObject
            // keeps one value per key; only the second strings are sent.
            dev_json.put("name", "android");
            dev_json.put("platform", "android");
            dev_json.put("sdk_int", sdk_int);
            dev_json.put("pv", 4);
            dev_json.put("name", "huawei");
            dev_json.put("platform", "huawei");
        } catch(Exception e){
            Log.e(getClass().getName(), "get_json_device_object Error:"+e.getMessage());
            logError("get_json_device_object Error:"+e.getMessage());
        }
        return dev_json;
    }

    /**
     * Lists every data-update row as kdnr, lastupdate and type. An empty table, a null DAO or a
     * query failure yields an empty array rather than an error.
     */
    private JSONArray get_json_lastupdates_object() {
        JSONArray return_array = new JSONArray();

        try {
            List<DbDataUpdate> all_updates = sinternaldao.getAllDataUpdates();
            if (all_updates.size() > 0) {
                for (int i = 0; i < all_updates.size(); i++) {
                    DbDataUpdate temp_data = all_updates.get(i);
                    JSONObject temp_json = new JSONObject();
                    temp_json.put("kdnr",temp_data.kdnr);
                    temp_json.put("lastupdate",temp_data.lastupdate);
                    temp_json.put("type",temp_data.type);
                    return_array.put(temp_json);
                }
            }
        } catch(Exception e){
            Log.e(getClass().getName(), "get_json_lastupdates_object Error:"+e.getMessage());
            logError("get_json_lastupdates_object Error:"+e.getMessage());
        }
        return return_array;
    }

    /**
     * One entry per row from getLastUpdateEvents, with kdnr, uid, lastupdate and datum. Failures
     * give an empty array, so the request is still sent.
     */
    private JSONArray get_json_lastevents_object() {
        JSONArray return_array = new JSONArray();
        try {
            List<InternalDao.LastEventsIndex>  all_events = sinternaldao.getLastUpdateEvents();
            if (all_events.size() > 0) {
                for (int i = 0; i < all_events.size(); i++) {
                    InternalDao.LastEventsIndex temp_data = all_events.get(i);
                    JSONObject temp_json = new JSONObject();
                    temp_json.put("kdnr",temp_data.kdnr);
                    temp_json.put("uid",temp_data.uid);
                    temp_json.put("lastupdate", temp_data.lastupdate);
                    temp_json.put("datum",temp_data.datum);
                    return_array.put(temp_json);
                }
            }
        } catch(Exception e){
            Log.e(getClass().getName(), "get_json_lastevents_object Error:"+e.getMessage());
            logError("get_json_lastevents_object Error:"+e.getMessage());
        }
        return return_array;
    }

    /**
     * Keeps the flag and the broadcast in step. It is called on the socket thread from onOpen,
     * onMessage, onClose and onError, and the broadcast is delivered to listeners on the main
     * thread.
     */
    private void set_ws_status_online(boolean status){
        is_websocket_online=status;
        try {
            if (status) {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_ONLINE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
            } else {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "set_ws_status_online broadcast Error:"+e.getMessage());
            logError("set_ws_status_online broadcast Error:"+e.getMessage());
        }
    }

    /**
     * Returns the empty string when the helper cannot be built or throws, so the device object
     * then carries an empty publickey.
     */
    private String getPublickey() {
        String return_string = "";
        try {
            CryptoClass cc = new CryptoClass(this);
           return_string = cc.getRemotePublicKeyBase64();
        }catch (Exception e){

                Log.e(getClass().getName(),"getPublickey Error: "+e.getMessage(),e);

        }
        return return_string;
    }

    /**
     * Builds a client for currentURI and starts it with the non-blocking connect. Results arrive
     * later through onOpen, onMessage, onError and onClose on the client's own thread. The field
     * is assigned before connect so check_connection sees an attempt in progress.
     */
    private void connectWebSocket() {
        try {
            WebSocketClient client = mWebSocketClient = new WebSocketClient(currentURI, new Draft_6455(), null, connect_timeout) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d(getClass().getName(), "ws onOpen");
                    // Turns the 3000 ms constant into the 3 seconds that setConnectionLostTimeout
                    // expects.
                    mWebSocketClient.setConnectionLostTimeout(lostconnect_timeout / 1000);
                    set_ws_status_online(true);
                    connect_counter = 0;
                    // An unbound service was started only for queued jobs. It sends them, or with
                    // none left asks br_on_demand_shutdown to stop after its wait loop.
                    if (!is_bound) {
                        Log.d(getClass().getName(),"job_queue.size:"+job_queue.size());
                        if (job_queue.size() > 0) {
                            try {
                                Intent intent = new Intent ("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE");
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            } catch(Exception e){
                                Log.e(getClass().getName(),"onOpen broadcast Error:"+e.getMessage());
                                logError("onOpen broadcast Error:"+e.getMessage());
                            }
                        } else {
                            Log.d(getClass().getName(), "job_queue leer, beende..");
                            if (!is_bound) {
                                Log.d(getClass().getName(), "onOpen is_bound not bound => stopSelf");
                                try {
                                    Intent in = new Intent("de.zalreza.poweralarm.ACTION_ON_DEMAND_SHUTDOWN");
                                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(in);
                                } catch (Exception e){
                                    Log.e(getClass().getName(),"onMessage broadcast Error:"+e.getMessage());
                                    logError("onMessage broadcast Error:"+e.getMessage());
                                }
                            }
                        }
                    } else {
                        // A bound service asks for data at once, with the same envelope that
                        // send_action builds, so the reply reaches onMessage and is imported.
                        JSONObject dev_json = get_json_device_object();

                        JSONObject send_data = new JSONObject();

                        try {
                            JSONArray actions = new JSONArray();
                            JSONObject action_obj = new JSONObject();
                            action_obj.put("action", "get_data");
                            actions.put(action_obj);
                            send_data.putOpt("device", dev_json);
                            send_data.putOpt("actions", actions);
                            send_data.putOpt("lastupdates", get_json_lastupdates_object());
                            send_data.putOpt("lastevents", get_json_lastevents_object());
                        } catch (Exception e) {
                            Log.e(getClass().getName(), "connectWebSocket OnOpen Error:" + e.getMessage());
                            logError("connectWebSocket OnOpen Error:" + e.getMessage());
                        }

                        String send_string = send_data.toString();
                        // Sent directly rather than through br_send_action because this runs on
                        // the socket thread right after the open, when the client is known to be
                        // open.
                        mWebSocketClient.send(send_string);
                    }
                }

                @Override
                public void onMessage(String s) {
                    // Any message marks the socket online again, even after an earlier onError.
                    set_ws_status_online(true);
                    // Unbound: the message is not imported. Queued jobs are triggered, or with an
                    // empty queue the service stops at once without the shutdown wait.
                    if (!is_bound) {
                        if (job_queue.size() > 0) {
                            try {
                                Intent intent = new Intent ("de.zalreza.poweralarm.ACTION_CHECK_JOB_QUEUE");
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            } catch(Exception e){
                                Log.e(getClass().getName(),"onMessage broadcast Error:"+e.getMessage());
                                logError("onMessage broadcast Error:"+e.getMessage());
                            }
                        } else {
                            stopSelf();
                        }
                    } else {
                        // Runs the whole import on the socket thread; br_import_response_data
                        // instead posts the same method to the main looper.
                        refreshDataArray(s);
                    }
                }

                @Override
                public void onClose(int i, String s, boolean remote_close) {
                    if (remote_close) {
                        Log.e(getClass().getName(), "onClose:" + i + " reason:" + s + " remote:" + remote_close);
                    } else {
                        Log.d(getClass().getName(), "onClose:" + i + " reason:" + s + " remote:" + remote_close);
                    }
                    // Clearing the field is what lets check_connection start the next attempt; the
                    // counter then records one more ended connection.
                    set_ws_status_online(false);
                    mWebSocketClient = null;
                        connect_counter++;
                }

                @Override
                public void onError(final Exception e) {
                    Log.e(getClass().getName(), "onError:" + e.getMessage());
                    // onError only reports offline. The client field stays set until onClose
                    // clears it, so no new attempt starts in between.
                    set_ws_status_online(false);
                    if (e.getMessage() != null) {
                        int counter = connect_counter;
                    }

                }

                @Override
                public void onWebsocketClosing(WebSocket conn, int code, String reason,
                                               boolean remote) {
                    onClosing(code, reason, remote);
                }

                @Override
                protected void onSetSSLParameters(SSLParameters sslParameters) {
                    super.onSetSSLParameters(sslParameters);
                }

                @Override
                public boolean hasSSLSupport() {
                    return super.hasSSLSupport();
                }

            };
            try {
                // connect returns at once. Errors of the connection itself arrive through onError
                // and onClose; this catch only covers connect refusing to start.
                client.connect();
            } catch (Exception e){
                Log.e(getClass().getName(), "nach  mWebSocketClient.connectBlocking Exception:"+e.getMessage());
                logError("nach  mWebSocketClient.connectBlocking Exception:"+e.getMessage());
            }
        }catch (Exception e){
            Log.e(getClass().getName(),"connectWebSocket Exception:"+e.getMessage());
            logError("connectWebSocket Exception:"+e.getMessage());
        }
    }
    /**
     * Returns null, so clients that bind get no interface. Binding only sets is_bound, which
     * switches the socket callbacks from draining jobs to importing data.
     */
    @Override
    public IBinder onBind(Intent intent) {
        is_bound = true;
        return null;
    }


    /**
     * Runs at most once per 24 hours, counted from the stored last check. For each kunden entry it
     * drops events older than the entry's day limit and beyond its count limit, then old event
     * files and messenger messages past their ttl. READ_DB_EVENTS follows when rows were deleted.
     */
    private void delete_old_events(Context context) {
        try {
            Date date_last_db_check = new Date(get_last_db_check(this));
            Date date_now = new Date();
            long difference = date_now.getTime() - date_last_db_check.getTime();
            // Integer division: 23 hours 59 minutes gives hours = 23, so no cleanup until the full
            // 24 hours have passed.
            long hours = difference / (60 * 60 * 1000);
            long days = difference / (1000 * 60 * 60 * 24);
            if (hours >= 24) {
                int count_deletedbydate = 0;
                int count_deletedbyentry = 0;
                // Reads PowerAlarm.kunden, so export_kdnrs_array must have filled it first. With
                // an empty list only the timestamp below is written.
                for (int i = 0; i < PowerAlarm.kunden.size(); i++) {
                    KundenNr kundennr = PowerAlarm.kunden.get(i);
                    // Days to seconds. limit_alarms_days 30 gives 30 * 86400 = 2,592,000 s, so
                    // events dated before now minus that are removed.
                    long keep_alarms_time = kundennr.get_limit_alarms_days() * 24 * 60 * 60;
                    // Seconds since the epoch, the unit used for the date cutoff and for the ttl
                    // deletion.
                    long currentTime = new Date().getTime() / 1000;
                    long keep_alarms_from_date = new Date().getTime() / 1000 - keep_alarms_time;
                    count_deletedbydate = sinternaldao.deleteOldEventsKDNRByDatum(kundennr.getKDNR(), keep_alarms_from_date);
                    count_deletedbyentry = sinternaldao.deleteOldEventsKDNRByLimit(kundennr.getKDNR(), kundennr.get_limit_alarms_count());
                    sinternaldao.deleteOldEventFiles();
                    sinternaldao.deleteOldMessengerMessagesByTtl(currentTime);
                    sinternaldao.getCountEventsKdnr(kundennr.getKDNR()).longValue();
                }

                if ((count_deletedbydate > 0) || (count_deletedbyentry > 0)) {
                    try {
                        Intent broadcastIntent = new Intent("READ_DB_EVENTS");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError("broadcast Error:" + e.getMessage());
                    }
                }
                // This timestamp is written only after a cleanup pass, so the 24-hour window runs
                // from the last cleanup. It is skipped when an exception is thrown above.
                set_last_db_check(this, date_now.getTime());
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "delete_old_events Error:" + e.getMessage());
            logError("delete_old_events Error:" + e.getMessage());
        }
    }


    /**
     * Online: sends the action as a WEBSOCKET_SENDACTION broadcast, which br_send_action later
     * wraps and sends. Offline: starts HTTPService with ACTION_GET_DATA. The send methods below
     * follow the same pattern with their own fields and HTTP action names.
     */
    private void get_data() {
        // The flag is checked here; send_action checks isOpen again when the broadcast arrives,
        // and an action it finds closed is logged and not sent.
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "get_data");
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "get_data Error:" + e.getMessage());
                logError("get_data Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.setAction("ACTION_GET_DATA");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "get_data HTTP Error:" + e.getMessage());
                logError("get_data HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * geofence is added as the string 1 only when the flag is set. The HTTP route sends status and
     * kdnr but no geofence value.
     */
    private void set_own_status(String p_status, String p_kdnr, boolean p_geofence) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "set_status");
                action_json_object.put("status", p_status);
                action_json_object.put("kdnr", p_kdnr);
                if (p_geofence) {
                    action_json_object.put("geofence", "1");
                }
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_own_status Error:" + e.getMessage());
                logError("set_own_status Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("status", p_status);
                intent.putExtra("kdnr", p_kdnr);
                intent.setAction("ACTION_SET_STATUS");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_own_status HTTP Error:" + e.getMessage());
                logError("set_own_status HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Online: reads all logged errors, deletes them, closes the error database and sends them as
     * one send_errors action with date, data and class for each, then broadcasts
     * MESSAGE_PROCESSED. The rows are deleted before the send broadcast is delivered. Offline:
     * HTTPService takes over with ACTION_SEND_ERRORS.
     */
    private void send_errors() {
        if (is_websocket_online) {
            JSONArray errors_json_array = new JSONArray();
            try {
                ErrorDao dao = ErrorDatabase.getDatabaseInstance(getBaseContext()).errorDao();
                List<de.zalreza.poweralarm.dao.Error> allItems = dao.getAll();
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "send_errors");
                JSONArray error_table_array = new JSONArray();
                for (de.zalreza.poweralarm.dao.Error error : allItems) {
                    JSONObject json_error = new JSONObject();
                    json_error.put("date", error.errorCreateDate);
                    json_error.put("data", error.errorData);
                    json_error.put("class", error.errorClassName);
                    error_table_array.put(json_error);
                }
                action_json_object.put("errors", error_table_array);
                errors_json_array.put(action_json_object);
                dao.deleteAll();
                try {
                    ErrorDatabase.destroyInstance();
                } catch (Exception e1) {
                    // Logs the message from a failed close, or the given text if it has none.
                    Log.e(getClass().getName(), Objects.toString(e1.getMessage(), " ErrorDatabase.destroyInstance()"));
                }

                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                Intent intent2 = new Intent("de.zalreza.poweralarm.MESSAGE_PROCESSED");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent2);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_errors Error:" + e.getMessage());
                logError("send_errors Error:" + e.getMessage());
            }
        } else {
            Log.d(getClass().getName(), "send_errors HTTP");
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.setAction("ACTION_SEND_ERRORS");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_errors HTTP Error:" + e.getMessage());
                logError("send_errors HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Upload gate: the use_send_data_error preference must be on, the socket online, at least 2
     * hours (7,200,000 ms) passed since the last upload, and at least one error stored. For
     * example, a last upload 1.5 hours ago means no upload. The time is stored before the
     * broadcast, so even a failed send waits out the next 2 hours.
     */
    private void send_logged_errors() {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sp_use_send_data_error = sharedPreferences.getBoolean("use_send_data_error", false);
            if (sp_use_send_data_error) {
                long current_time = System.currentTimeMillis();
                long last_send_data_error = sharedPreferences.getLong("last_send_data_error", 0);
                long difference = current_time - last_send_data_error;
                if (is_websocket_online && difference >= 2 * 60 * 60 * 1000 && getErrorCountInDataBase() > 0) {
                    // set current time
                    sharedPreferences.edit().putLong("last_send_data_error", current_time).apply();
                    /*
                       send errors
                     */
                    try {
                        Intent intent = new Intent("ACTION_SEND_ERRORS");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "broadcast send_logged_errors Error:" + e.getMessage());
                        logError("broadcast send_logged_errors Error:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "send_logged_errors:" + e.getMessage());
        }
    }

    /**
     * Same split as get_data, with the testpush action on the socket and ACTION_TESTPUSH for
     * HTTPService.
     */
    private void send_testpush_alarm() {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "testpush");
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_testpush_alarm Error:" + e.getMessage());
                logError("send_testpush_alarm Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.setAction("ACTION_TESTPUSH");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_testpush HTTP Error:" + e.getMessage());
                logError("send_testpush HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Same split as get_data, with the testpush_info action and ACTION_TESTPUSH_INFO.
     */
    private void send_testpush_info() {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "testpush_info");
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_testpush_info Error:" + e.getMessage());
                logError("send_testpush_info Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.setAction("ACTION_TESTPUSH_INFO");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_testpush_info HTTP Error:" + e.getMessage());
                logError("send_testpush_info HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * An empty device id leaves replacedeviceid out of the payload. A null device id makes
     * contentEquals throw, and the catch logs it, so nothing is sent.
     */
    private void set_register(String p_code_mail, String p_code_password, String p_register_deviceid) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "register");
                action_json_object.put("mail", p_code_mail);
                action_json_object.put("password", p_code_password);
                if (!p_register_deviceid.contentEquals("")) {
                    action_json_object.put("replacedeviceid", p_register_deviceid);
                    Log.d(getClass().getName(), "set_register replacedeviceid:" + p_register_deviceid);
                }
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_register Error:" + e.getMessage());
                logError("set_register Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("mail", p_code_mail);
                intent.putExtra("password", p_code_password);
                // Unlike the socket branch, the HTTP route always passes replacedeviceid, even
                // when it is empty.
                intent.putExtra("replacedeviceid", p_register_deviceid);
                intent.setAction("ACTION_REGISTER");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_register HTTP Error:" + e.getMessage());
                logError("set_register HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Sends only the kdnr. br_unregister deletes the local data right after calling this, before
     * the queued socket send is built.
     */
    private void set_unregister(String p_kdnr) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "unregister");
                action_json_object.put("kdnr", p_kdnr);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_unregister Error:" + e.getMessage());
                logError("set_unregister Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("kdnr", p_kdnr);
                intent.setAction("ACTION_UNREGISTER");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_unregister HTTP Error:" + e.getMessage());
                logError("set_unregister HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * The reply arrives later in a files array handled by import_files, whichever route the
     * request took.
     */
    private void get_file(String action_file_uid) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "get_file");
                action_json_object.put("fileuid", action_file_uid);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "get_file Error:" + e.getMessage());
                logError("get_file Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("fileuid", action_file_uid);
                intent.setAction("ACTION_GET_FILE");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "get_file HTTP Error:" + e.getMessage());
                logError("get_file HTTP Error:" + e.getMessage());
            }
        }
    }

    private void set_rueckmeldung(String p_eventuid, String p_rueckmeldung_text, String p_rueckmeldung_id) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "rueckmeldung");
                action_json_object.put("eventuid", p_eventuid);
                // Text and id are included only when non-empty. A null value makes length() throw,
                // and the catch logs it without sending.
                if (p_rueckmeldung_text.length() > 0) {
                    action_json_object.put("text", p_rueckmeldung_text);
                }
                if (p_rueckmeldung_id.length() > 0) {
                    action_json_object.put("id", p_rueckmeldung_id);
                }
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_rueckmeldung Error:" + e.getMessage());
                logError("set_rueckmeldung Error:" + e.getMessage());
            }
        } else {
            // The HTTP route also writes an entry to the error log before starting HTTPService, so
            // every offline feedback shows up in the uploaded errors.
            logError("set_rueckmeldung HTTP");
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("eventuid", p_eventuid);
                if (p_rueckmeldung_text.length() > 0) {
                    intent.putExtra("text", p_rueckmeldung_text);
                }
                if (p_rueckmeldung_id.length() > 0) {
                    intent.putExtra("id", p_rueckmeldung_id);
                }
                intent.setAction("ACTION_SET_RUECKMELDUNG");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_rueckmeldung HTTP Error:" + e.getMessage());
                logError("set_rueckmeldung HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Only the socket route exists here. While offline the feedback is neither sent nor queued.
     */
    private void set_termin_rueckmeldung(Integer p_termin_id, Integer p_feedback_id) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "termin_rueckmeldung");
                action_json_object.put("termin_id", p_termin_id);
                action_json_object.put("feedback_id", p_feedback_id);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_rueckmeldung Error:" + e.getMessage());
                logError("set_rueckmeldung Error:" + e.getMessage());
            }
        }
    }

    /**
     * The reply comes back as a triggeralarm object that check_triggeralarm_response reports. Null
     * fields are left out by JSONObject.put on the socket route, while the HTTP route passes them
     * as null extras.
     */
    private void set_triggeralarm(String p_kdnr, String p_kuerzel, String p_text, String p_info, String p_lat, String p_long) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "triggeralarm");
                action_json_object.put("kdnr", p_kdnr);
                action_json_object.put("kuerzel", p_kuerzel);
                action_json_object.put("text", p_text);
                action_json_object.put("info", p_info);
                action_json_object.put("lat", p_lat);
                action_json_object.put("long", p_long);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_triggeralarm Error:" + e.getMessage());
                logError("set_triggeralarm Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("kdnr", p_kdnr);
                intent.putExtra("kuerzel", p_kuerzel);
                intent.putExtra("text", p_text);
                intent.putExtra("info", p_info);
                intent.putExtra("lat", p_lat);
                intent.putExtra("long", p_long);
                intent.setAction("ACTION_TRIGGERALARM");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_triggeralarm HTTP Error:" + e.getMessage());
                logError("set_triggeralarm HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Sends the tid given by the caller. On the socket route, a null tid leaves the key out.
     */
    private void set_delivery(String p_tid) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "set_delivery");
                action_json_object.put("tid", p_tid);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_delivery Error:" + e.getMessage());
                logError("set_delivery Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("tid", p_tid);
                intent.setAction("ACTION_SET_DELIVERY");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_delivery HTTP Error:" + e.getMessage());
                logError("set_delivery HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Hands the token to the backend on whichever route is available. A null token is left out of
     * the socket JSON.
     */
    private void set_token(String p_token) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "set_token");
                action_json_object.put("token", p_token);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_token Error:" + e.getMessage());
                logError("set_token Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("token", p_token);
                intent.setAction("ACTION_SET_TOKEN");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_token HTTP Error:" + e.getMessage());
                logError("set_token HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * No online check and no HTTP fallback: send_action sends it only over an open socket.
     */
    private void set_keepalive() {
        try {
            JSONObject action_json_object = new JSONObject();
            action_json_object.put("action", "set_keepalive");
            send_action(action_json_object);
        } catch (Exception e) {
            Log.e(getClass().getName(), "set_keepalive Error:" + e.getMessage());
            logError("set_keepalive Error:" + e.getMessage());
        }
    }

    /**
     * The keys fmsstatus, fmsid and kdnr are the same on both routes, so the backend gets one
     * shape either way.
     */
    private void set_fms(String p_kdnr, String p_fms_status, String p_fms_id) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "set_fms");
                action_json_object.put("fmsstatus", p_fms_status);
                action_json_object.put("fmsid", p_fms_id);
                action_json_object.put("kdnr", p_kdnr);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_fms Error:" + e.getMessage());
                logError("set_fms Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("fmsstatus", p_fms_status);
                intent.putExtra("fmsid", p_fms_id);
                intent.putExtra("kdnr", p_kdnr);
                intent.setAction("ACTION_SET_FMS");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_fms HTTP Error:" + e.getMessage());
                logError("set_fms HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Passes the value through unchanged on both routes. The HTTP action string is used exactly as
     * written here.
     */
    private void set_dataonly(String p_data_only) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "set_dataonly");
                action_json_object.put("data_only", p_data_only);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_dataonly Error:" + e.getMessage());
                logError("set_dataonly Error:" + e.getMessage());
            }
        } else {
            try {
                Intent intent = new Intent(getBaseContext(), HTTPService.class);
                intent.putExtra("data_only", p_data_only);
                intent.setAction("ACTION_SET_DATAO_NLY");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_dataonly HTTP Error:" + e.getMessage());
                logError("set_dataonly HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * Socket only: while offline the messenger payload is neither sent nor kept. The payload
     * already holds the per-member cipher blocks built in br_messenger_message.
     */
    private void send_messenger_messaage(JSONObject deliver_json) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "messenger_message");
                action_json_object.put("payload", deliver_json);
                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "send_messenger_messaage Error:" + e.getMessage());
                logError("send_messenger_messaage Error:" + e.getMessage());
            }
        }
    }


    /**
     * True only for text that parses as a JSON object. A JSON array, null or malformed text gives
     * false. The parsed object is thrown away, so refreshDataArray parses the text a second time.
     */
    public static boolean isJSONdata(String jsondata){
        boolean ret_val = true;
        JSONObject obj;
        try {
            obj = new JSONObject(jsondata);
        } catch(Exception ex) {
            Log.e(BackendService.class.getName(), "JSON ist ungültig:" + ex.getMessage());
            ret_val = false;
        }

        return ret_val;
    }


    /**
     * Exports all data arrays on the main thread and notifies the views to reload.
     */
    public void brodcast_reload_from_db_all() {
        Log.d(getClass().getName(), "=> brodcast_reload_from_db");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: kdnrs are exported before fms groups, because
                    // export_fmsgruppen_array attaches each group to an entry already in
                    // PowerAlarm.kunden.
                    BackendService.this.export_events_array();
                    BackendService.this.export_kdnrs_array();
                    BackendService.this.export_fmsgruppen_array();
                    BackendService.this.export_statusdetails_array();
                    BackendService.this.export_triggeralarms_array();
                    BackendService.this.export_feedbacks_array();
                    BackendService.this.export_messengergruppen_array();
                    BackendService.this.export_messengermessages_array();
                    BackendService.this.export_termine_array();
                    BackendService.this.export_terminpflege_array();

                    // Each export also sends its own RELOAD_* broadcast where it has data; these
                    // two are sent again once all lists are filled.
                    Intent intent = new Intent("RELOAD_EVENTS");
                    LocalBroadcastManager.getInstance(BackendService.this.getBaseContext()).sendBroadcast(intent);

                    Intent intent_fmsgruppen = new Intent("RELOAD_FMSGRUPPEN");
                    LocalBroadcastManager.getInstance(BackendService.this.getBaseContext()).sendBroadcast(intent_fmsgruppen);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    BackendService.this.logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
        });


    }

    /**
     * Imports the server response into the local database and broadcasts
     * reload requests for every part that has changed.
     */
    private void refreshDataArray(String JSONdata)  {
        try {
            JSONObject json;
            boolean brodcast_reload = false;
            boolean brodcast_reload_kdnr = false;
            boolean brodcast_reload_events = false;
            boolean brodcast_reload_triggeralarm = false;
            boolean brodcast_reload_fms = false;
            boolean brodcast_reload_statusdetails = false;
            boolean brodcast_reload_feedbacks = false;
            boolean brodcast_reload_termine = false;
            boolean brodcast_reload_terminpflege = false;
            String kdnr;

            // Invalid text returns before anything is cleared, so the device messages from the
            // last reply stay visible.
            if(!isJSONdata(JSONdata)) {
                Log.e(getClass().getName(), "validJSON ERROR");
                return;
            }
            json = new JSONObject(JSONdata);


            // Device messages are rebuilt from scratch on every valid reply, so a message the
            // backend no longer sends disappears.
            PowerAlarm.devicemessages.clear();

            JSONArray kdnrarray = null;
            if(json.has("kdnr")) kdnrarray = json.getJSONArray("kdnr");

            // Only non-empty message fields of device entries become messages. import_uid reads
            // the same device array again further down.
            if(json.has("device")) {
                JSONArray array = json.getJSONArray("device");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String devicemessage = jsonObject.optString("message");
                    if(devicemessage.equals("") == false) {
                        DeviceMessage objdevicemessage;
                        objdevicemessage = new DeviceMessage();
                        objdevicemessage.setMessage(devicemessage);
                        PowerAlarm.devicemessages.add(objdevicemessage);
                    }
                }
            }
            // An empty kdnr array means no activation. A warning message is added, most local
            // tables are emptied, the trigger alarm, status and messenger tabs are disabled
            // through PowerAlarm.handler, and the empty lists are reloaded.
            if(json.has("kdnr")) {
                if(kdnrarray.length() == 0) {
                    DeviceMessage objdevicemessage;
                    objdevicemessage = new DeviceMessage();
                    objdevicemessage.setMessage(getString(R.string.txt_aktivierungscode_missing));
                    objdevicemessage.setError(true);
                    PowerAlarm.devicemessages.add(objdevicemessage);

                    try {
                        sinternaldao.deleteEventsTable();
                        sinternaldao.deleteEventFilesTable();
                        sinternaldao.deleteKdnrTable();
                        sinternaldao.deleteFmsGruppenTable();
                        sinternaldao.deleteStatusGruppenTable();
                        sinternaldao.deleteTriggerAlarmTable();
                        sinternaldao.deleteFeedbacksTable();
                        sinternaldao.deleteMessengerGruppenTable();
                        sinternaldao.deleteMessengerMessagesTable();
                        sinternaldao.deleteTermineTable();
                        Message m1 = PowerAlarm.handler.obtainMessage(1, null);
                        m1.what = PowerAlarm.handler_disable_tab_triggeralarm;
                        PowerAlarm.handler.sendMessage(m1);
                        m1 = PowerAlarm.handler.obtainMessage(1, null);
                        m1.what = PowerAlarm.handler_disable_tab_status;
                        PowerAlarm.handler.sendMessage(m1);
                        m1 = PowerAlarm.handler.obtainMessage(1, null);
                        m1.what = PowerAlarm.handler_disable_tab_messenger;
                        PowerAlarm.handler.sendMessage(m1);
                        // brodcast_reload is also set, so the full reload runs again at the end of
                        // this method.
                        brodcast_reload = true;
                        Log.e(getClass().getName(), "=> brodcast_reload_from_db B");
                        brodcast_reload_from_db_all();
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "Error:" + ex.getMessage());
                    }
                } else {
                    // A missing push token adds an error message but does not stop the import.
                    if (PowerAlarm.getDeviceToken(getBaseContext()).isEmpty()) {
                        DeviceMessage objdevicemessage;
                        objdevicemessage = new DeviceMessage();
                        objdevicemessage.setMessage(getString(R.string.txt_error_missing_id_2));
                        objdevicemessage.setError(true);
                        PowerAlarm.devicemessages.add(objdevicemessage);
                    }

                    // Inserts new kdnrs and re-encrypts known ones. Its result is not checked; the
                    // kdnr reload flag is set for any non-empty array.
                    import_kdnr_db(kdnrarray);

                    for (int i = 0; i < kdnrarray.length(); i++) {
                        JSONObject jsonObject = kdnrarray.getJSONObject(i);
                        kdnr = jsonObject.getString("kdnr");
                    }
                    brodcast_reload_kdnr = true;
                }
            }

            if(json.has("alarm")) {
                // Only a changed result triggers the events reload, so an unchanged alarm list
                // does not rebuild the event view.
                ReturnImportData res_event = import_events_db(json.getJSONArray("alarm"));
                if(res_event.getChanged()) brodcast_reload_events = true;
            }

            // files, triggeralarm, messages and device each ask for a full reload, whether or not
            // they changed anything.
            if(json.has("files")) {
                import_files(json);
                brodcast_reload = true;
            }

            if(json.has("triggeralarm")) {
                check_triggeralarm_response(getBaseContext(), json);
                brodcast_reload = true;
            }

            if(json.has("messages")) {
                import_messenger_messages_db(json.getJSONArray("messages"));
                brodcast_reload = true;
            }

            // devices holds one object per kdnr. Each section is imported only when its key is
            // present, so an absent section leaves that kdnr's local data alone.
            if(json.has("devices")) {
                JSONArray array = json.getJSONArray("devices");
                for (int i = 0; i < array.length(); i++) {
                    ReturnImportData res_triggeralarms = null;
                    ReturnImportData res_statusgruppen = null;
                    ReturnImportData res_termine = null;
                    ReturnImportData res_terminpflege = null;
                    ReturnImportData res_fms_gruppen = null;
                    ReturnImportData res_feedbacks = null;
                    JSONObject jsonObject = array.getJSONObject(i);
                    kdnr = jsonObject.optString("kdnr");

                    if(jsonObject.has("triggeralarms")) {
                        // The lastupdate passed in is the section's own *_lastupdate field, or the
                        // empty string when that field is missing.
                        res_triggeralarms = import_triggeralarm_db(jsonObject.getJSONArray("triggeralarms"), kdnr, jsonObject.has("triggeralarms_lastupdate") ? jsonObject.optString("triggeralarms_lastupdate") : "");
                        if(res_triggeralarms.getChanged()) brodcast_reload_triggeralarm = true;
                    }

                    if(jsonObject.has("get_status")) {
                        boolean get_status = jsonObject.optBoolean("get_status");
                        // A false get_status removes the kdnr's status groups and their
                        // data-update row, so the next request no longer reports a STATUSDETAILS
                        // lastupdate for it.
                        if(get_status == false) if(sinternaldao.getCountStatusGruppenKDNR(kdnr) > 0) {
                            sinternaldao.deleteAllStatusGruppenKDNR(kdnr);
                            sinternaldao.deleteAllDataUpdates_TYPE_KDNR(kdnr, "STATUSDETAILS");
                        }
                    }
                    if(jsonObject.has("statusdetails")) {
                        res_statusgruppen = import_statusgruppen_db(jsonObject.getJSONArray("statusdetails"), kdnr, jsonObject.has("statusdetails_lastupdate") ? jsonObject.optString("statusdetails_lastupdate") : "");
                        if(res_statusgruppen.getChanged()) brodcast_reload_statusdetails = true;
                    }

                    if(jsonObject.has("feedbacks")) {
                        res_feedbacks = import_feedbacks_db(jsonObject.getJSONArray("feedbacks"), kdnr, jsonObject.has("feedbacks_lastupdate") ? jsonObject.optString("feedbacks_lastupdate") : "");
                        if(res_feedbacks.getChanged()) brodcast_reload_feedbacks = true;
                    }

                    if(jsonObject.has("fms_gruppen")) {
                        res_fms_gruppen = import_fmsgruppen_db(jsonObject.getJSONArray("fms_gruppen"), kdnr);
                        if(res_fms_gruppen.getChanged()) brodcast_reload_fms = true;
                    }

                    if(jsonObject.has("get_messenger")) {
                        // Same rule for messenger groups: a false get_messenger removes them and
                        // their MESSENGERGRUPPEN data-update row.
                        if(jsonObject.optBoolean("get_messenger") == false) if(sinternaldao.getCountMessengerGruppenKDNR(kdnr) > 0) {
                            sinternaldao.deleteAllMessengerGruppenKDNR(kdnr);
                            sinternaldao.deleteAllDataUpdates_TYPE_KDNR(kdnr, "MESSENGERGRUPPEN");
                        }
                    }
                    // Messenger groups set no reload flag; import_messenger_gruppen_db sends
                    // READ_DB_MESSENGER_GRUPPEN itself.
                    if(jsonObject.has("messenger_groups")) import_messenger_gruppen_db(jsonObject.getJSONArray("messenger_groups"), kdnr);


                    if(jsonObject.has("get_termine")) {
                        jsonObject.optBoolean("get_termine");
                    }
                    if(jsonObject.has("termine")) {
                        res_termine = import_termine_db(jsonObject.getJSONArray("termine"), kdnr, jsonObject.has("termine_lastupdate") ? jsonObject.optString("termine_lastupdate") : "");
                        if(res_termine.getChanged()) brodcast_reload_termine = true;
                    }

                    if(jsonObject.has("terminpflege")) {
                        res_terminpflege = import_terminpflege_db(jsonObject.getJSONArray("terminpflege"), kdnr, jsonObject.has("terminpflege_lastupdate") ? jsonObject.optString("terminpflege_lastupdate") : "");
                        if(res_terminpflege.getChanged()) brodcast_reload_terminpflege = true;
                    }

                }
            }

            if(json.has("device")) {
                import_uid(getBaseContext(), json);
                brodcast_reload = true;
            }

            // Each register entry gives exactly one outcome: success; error_max_devices true with
            // the device list as json_devices; or REGISTER_ERROR. An entry without success throws
            // and ends the import here, skipping the reload broadcasts below.
            if(json.has("register")) {
                JSONArray array = json.getJSONArray("register");
                for(int i=0;i< array.length();i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    boolean bsuccess = jsonObject.getBoolean("success");
                    if(bsuccess) {
                        DeviceMessage objdevicemessage = new DeviceMessage();
                        objdevicemessage.setMessage(getResources().getString(R.string.txt_aktivierung_ok));
                        objdevicemessage.setError(false);
                        PowerAlarm.devicemessages.add(objdevicemessage);
                        try {
                            Intent intent = new Intent("REGISTER_OK");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                        } catch(Exception ex) {
                            Log.e(getClass().getName(), "broadcast ACTION_RESP_REGISTER_OK Error:" + ex.getMessage());
                            logError("broadcast ACTION_RESP_REGISTER_OK Error:" + ex.getMessage());
                        }
                        continue;
                    }
                    if(jsonObject.has("error_max_devices")) {
                        if(jsonObject.getBoolean("error_max_devices")) {
                            try {
                                Intent intent = new Intent("REGISTER_ERROR_MAX_DEVICES");
                                if(jsonObject.has("devices")) {
                                    String tmp = jsonObject.getJSONArray("devices").toString();
                                    intent.putExtra("json_devices", tmp);
                                }
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            } catch(Exception ex) {
                                Log.e(getClass().getName(), "broadcast ACTION_RESP_REGISTER_ERROR_MAX_DEVICES Error:" + ex.getMessage());
                                logError("broadcast ACTION_RESP_REGISTER_ERROR_MAX_DEVICES Error:" + ex.getMessage());
                            }
                            continue;
                        }
                    }
                    try {
                        Intent intent = new Intent("REGISTER_ERROR");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "broadcast ACTION_RESP_REGISTER_ERROR Error:" + ex.getMessage());
                        logError("broadcast ACTION_RESP_REGISTER_ERROR Error:" + ex.getMessage());
                    }
                }
            }

            // The READ_DB_* broadcasts come back to this service's own receivers, which rebuild
            // the lists; the RELOAD_* broadcasts tell the UI to redraw.
            if(brodcast_reload_kdnr) {
                Log.d(getClass().getName(), "=> reload_kdnr");
                try {
                    Intent intent = new Intent("READ_DB_KDNRS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                    Intent intent_reload = new Intent("RELOAD_EVENTS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_reload);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }

            if(brodcast_reload_events) {
                try {
                    Intent intent = new Intent("READ_DB_EVENTS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                    Intent intent_reload = new Intent("RELOAD_EVENTS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_reload);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_triggeralarm) {
                try {
                    Intent intent = new Intent("READ_DB_TRIGGERALARM");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_fms) {
                try {
                    Intent intent = new Intent("READ_DB_FMSGRUPPEN");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                    Intent intent_reload = new Intent("RELOAD_FMSGRUPPEN");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_reload);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_statusdetails) {
                try {
                    Intent intent = new Intent("READ_DB_STATUSDETAILS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    Intent intent_reload = new Intent("RELOAD_EVENTS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent_reload);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_feedbacks) {
                try {
                    Intent intent = new Intent("READ_DB_FEEDBACKS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_termine) {
                try {
                    Intent intent = new Intent("READ_DB_TERMINE");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }
            if(brodcast_reload_terminpflege) {
                try {
                    Intent intent = new Intent("READ_DB_TERMINPFLEGE");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "brodcast_reload_from_db Error:" + ex.getMessage());
                    logError("brodcast_reload_from_db Error:" + ex.getMessage());
                }
            }

            // The full reload is posted last. Both it and the broadcasts above are delivered later
            // on the main thread.
            if(brodcast_reload) brodcast_reload_from_db_all();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
            // lastData is set only when the import got this far without an exception, as
            // dd.MM.yyyy, two spaces, then HH:mm:ss.
            PowerAlarm.lastData = sdf.format(new Date());

        } catch(Exception ex) {
            Log.e(getClass().getName(), "refreshDataArray Error:" + ex.getMessage());
            logError("refreshDataArray Error:" + ex.getMessage());
        }
    }


    /**
     * Stores new events and updates changed ones; the raw JSON of each event
     * is kept encrypted in the local database.
     */
    private ReturnImportData import_events_db(JSONArray alarmArray) {
        ReturnImportData ret = new ReturnImportData();
        try {
            byte[] json_dsbyte = null;
            JSONObject json = null;
            boolean dat_insert=false;
            boolean dat_update=false;
            String uid = "";
            String kdnr = "";
            String lastupdate = "";
            List<InternalDao.EventsIndex> events = null;
            long datum = 0;

            // The index of stored uids and their lastupdate values is read once, before the loop.
            events = sinternaldao.getAllLastUpdateEvents();

            for (int i = 0; i < alarmArray.length(); i++) {

                json = null;
                try {
                    json = alarmArray.getJSONObject(i);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "import_events_db Error:" + ex.getMessage());
                }

                if(json != null) {
                    // Entries without datum, kdnr or uid are skipped. lastupdate and unix_datum
                    // are required as well, because getString and getLong throw and the inner
                    // catch then skips the entry.
                    if (json.has("datum") == false || json.has("kdnr") == false) continue;

                    if(!json.has("uid")) continue;

                    json_dsbyte = null;
                    try {
                        // The whole incoming object is what gets encrypted and later rebuilt into
                        // an Events object by alarmObject_to_Event, not a selection of fields.
                        json_dsbyte = json.toString().getBytes(StandardCharsets.UTF_8);
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "json.getBytes Error:" + ex.getMessage());
                    }

                    try {

                        uid = json.getString("uid");
                        kdnr = json.getString("kdnr");
                        lastupdate = json.getString("lastupdate");
                        datum = json.getLong("unix_datum");


                        dat_insert = true;
                        dat_update = false;
                        if (events.size() > 0) {
                            for (int j = 0; j < events.size(); j++) {
                                if (((InternalDao.EventsIndex) events.get(j)).uid.equals(uid)) {
                                    dat_insert = false;
                                    // A known uid is updated when the stored lastupdate is empty
                                    // or differs. Stored A with incoming B gives an update; stored
                                    // A with incoming A leaves the row alone.
                                    dat_update = ((InternalDao.EventsIndex) events.get(j)).lastupdate.equals("")? true : false;
                                    if (((InternalDao.EventsIndex) events.get(j)).lastupdate.equals(lastupdate) == false) dat_update = true;
                                    break;
                                }
                            }
                        }
                        if (dat_insert || dat_update) {

                            byte[] data_base64 = null;
                            byte[] iv_base64 = null;
                            try {
                                // A failed encryption leaves blob and iv null. The row is still
                                // written, and the export methods skip rows whose blob or iv is
                                // missing.
                                cryptoData res = this.crypto.encryptBytesLocalDb(json_dsbyte);
                                data_base64 = res.getDataBase64();
                                iv_base64 = res.getIvBase64();
                            } catch (Exception ex) {
                                Log.e(getClass().getName(), "CryptoClass(): " + ex.getMessage(), ex);
                            }

                            if (dat_insert) {
                                DbEvent dsobject = new DbEvent();
                                dsobject.uid = uid;
                                dsobject.kdnr = kdnr;
                                dsobject.date = datum;
                                dsobject.lastupdate = lastupdate;
                                dsobject.blob = data_base64;
                                dsobject.iv = iv_base64;

                                long db_id = sinternaldao.insertEvents(dsobject);
                                ret.addInsert(db_id);
                            }

                            if (dat_update) {
                                int updated = sinternaldao.updateEvent(uid, iv_base64, data_base64, lastupdate, datum);
                                // The DAO's count of updated rows is what goes into the result.
                                ret.addUpdate((long) updated);
                            }
                        }
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "Error import_events_db:" + ex.getMessage());
                    }
                }
            }
        } catch (Exception e3) {
            Log.e(getClass().getName(), "import_events_db Error:" + e3.getMessage());
            logError("import_events_db Error:" + e3.getMessage());
        }

        return ret;
    }


    /**
     * Merges one kdnr's trigger groups. New ids are inserted, known ids are re-encrypted when
     * their stored lastupdate is empty or differs from the section lastupdate, and local ids
     * missing from a non-empty remote list are deleted. Because one lastupdate covers the whole
     * section, a change to it updates every known row.
     */
    private ReturnImportData import_triggeralarm_db(JSONArray triggeralarms, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // This is a snapshot of this kdnr's local trigger alarms taken once before the loop, so
            // the deletion pass cannot touch another kdnr's. Rows inserted during this call are not
            // in it.
            List<InternalDao.TriggerAlarmIndex> lai = sinternaldao.getAllLastUpdateTriggerAlarmsKdnr(kdnr);
            JSONObject obj = null;
            boolean update = false;
            // The section lastupdate is recorded before the loop, even if every entry then fails.
            setDataUpdate(kdnr, "TRIGGERALARMS", lastupdate);
            ArrayList<String> remoteIds = new ArrayList<>();

            for (int i = 0; i < triggeralarms.length(); i++) {
                try {
                    obj = triggeralarms.getJSONObject(i);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "import_triggeralarm_db Error:" + e.getMessage());
                    logError("import_triggeralarm_db Error:" + e.getMessage());
                    obj = null;
                }
                if (obj != null) {
                    if (obj.has("id")) {
                        update = false;
                        byte[] dataBytes = null;
                        try {
                            dataBytes = obj.toString().getBytes(StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        }
                        byte[] dataEncryptBytes = null;
                        byte[] iv = null;
                        try {
                            String id = obj.getString("id");
                            remoteIds.add(id);
                            boolean isin = false;
                            if (lai.size() > 0) {
                                for (int ii = 0; ii < lai.size(); ii++) {
                                    InternalDao.TriggerAlarmIndex tmp = lai.get(ii);
                                    if (tmp.id.equals(id)) {
                                        isin = true;
                                        if (tmp.lastupdate.equals("")) {
                                            update = true;
                                        }
                                        // The comparison is against the section-wide value: stored
                                        // 5 and section 6 mark every known row for update.
                                        if (!tmp.lastupdate.equals(lastupdate)) {
                                            update = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            // known and unchanged: nothing to do
                            if (isin && !update) {
                                continue;
                            }
                            try {
                                cryptoData dbdata = crypto.encryptBytesLocalDb(dataBytes);
                                dataEncryptBytes = dbdata.getDataBase64();
                                iv = dbdata.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            if (!isin) {
                                DbTriggerAlarm dbdata = new DbTriggerAlarm();
                                dbdata.id = id;
                                dbdata.kdnr = kdnr;
                                dbdata.lastupdate = lastupdate;
                                dbdata.blob = dataEncryptBytes;
                                dbdata.iv = iv;
                                long ires = sinternaldao.insertTriggerAlarm(dbdata);
                                ret.addInsert(ires);
                            }
                            if (update) {
                                long ires = sinternaldao.updateTriggerAlarm(id, iv, dataEncryptBytes, lastupdate);
                                ret.addUpdate(ires);
                            }
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "Error import_triggeralarm_db:" + e.getMessage());
                        }
                    }
                }
            }
            //test all local ids exists on remote-db otherwise delete id from local-db
            if (remoteIds.size() > 0) {
                // Skipped when the remote list gave no ids, so an empty or id-less array keeps all
                // local rows.
                for (int ll = 0; ll < lai.size(); ll++) {
                    InternalDao.TriggerAlarmIndex tmp = lai.get(ll);
                    if (!remoteIds.contains(tmp.id)) {
                        long deleted = sinternaldao.deleteTriggerAlarmId(tmp.id);
                        ret.addInsert(deleted);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_triggeralarm_db Error:" + e.getMessage());
            logError("import_triggeralarm_db Error:" + e.getMessage());
        }
        // Sent here and again from refreshDataArray's flag, so one change reloads the trigger list
        // twice.
        if (ret.getChanged()) {
            try {
                Intent intent = new Intent("READ_DB_TRIGGERALARM");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception ez) {
                Log.e(this.getClass().getName(), "broadcast import_triggeralarm_db Error:" + ez.getMessage());
                logError("broadcast import_triggeralarm_db Error:" + ez.getMessage());
            }
        }
        return ret;
    }

    /**
     * Replaces all feedback rows of a kdnr as a block. When the stored FEEDBACKS lastupdate equals
     * the given one nothing happens; otherwise all rows are deleted and each entry with an id is
     * inserted again.
     */
    private ReturnImportData import_feedbacks_db(JSONArray feedbacks, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // only delete and insert when lastupdate changed
            boolean deleteAndInsert = true;
            List<DbDataUpdate> listDataUpdates = sinternaldao.getDataUpdates(kdnr, "FEEDBACKS");
            if (listDataUpdates.size() > 0) {
                // Each stored row overwrites the flag, so with several rows the last one decides.
                for (int i = 0; i < listDataUpdates.size(); i++) {
                    DbDataUpdate tmp = listDataUpdates.get(i);
                    if (tmp.lastupdate.contentEquals(lastupdate)) {
                        deleteAndInsert = false;
                        Log.d(this.getClass().getName(), "import_feedbacks_db lastupdate ok:" + lastupdate);
                    } else {
                        deleteAndInsert = true;
                        Log.d(this.getClass().getName(), "import_feedbacks_db lastupdate NOT ok:" + lastupdate);
                    }
                }
                // With no stored row the method always deletes and inserts.
                if (!deleteAndInsert) return ret;
            }
            sinternaldao.deleteAllFeedbacksKDNR(kdnr);
            ret.setDeleteAndInsert();
            setDataUpdate(kdnr, "FEEDBACKS", lastupdate);

            for (int i = 0; i < feedbacks.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = feedbacks.getJSONObject(i);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "getJSONObject Error:" + e.getMessage());
                }
                if (obj != null) {
                    if (obj.has("id")) {
                        byte[] dataBytes = null;
                        try {
                            dataBytes = obj.toString().getBytes(StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        }
                        byte[] dataEncryptBytes = null;
                        byte[] iv = null;
                        try {
                            String id = obj.getString("id"); //feedbackid
                            try {
                                cryptoData dbdata = crypto.encryptBytesLocalDb(dataBytes);
                                dataEncryptBytes = dbdata.getDataBase64();
                                iv = dbdata.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }

                            DbFeedback dbdata = new DbFeedback();
                            dbdata.id = id;
                            dbdata.kdnr = kdnr;
                            // Every feedback is stored with the position string 0.
                            dbdata.position = String.valueOf(0);
                            dbdata.lastupdate = lastupdate;
                            dbdata.blob = dataEncryptBytes;
                            dbdata.iv = iv;
                            long ires = sinternaldao.insertFeedBack(dbdata);
                            ret.addInsert(ires);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "Error import_feedbacks_db:" + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_feedbacks_db Error:" + e.getMessage());
            logError("import_feedbacks_db Error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Unlike the trigger and status imports, each group carries its own lastupdate and no
     * data-update row is written. The deletion pass runs whenever local rows exist, so an empty
     * remote array removes all of this kdnr's groups.
     */
    private ReturnImportData import_fmsgruppen_db(JSONArray fmsgruppen, String kdnr) {
        ReturnImportData ret = new ReturnImportData();
        try {
            List<InternalDao.FmsgruppenIndex> dlgd = sinternaldao.getAllLastUpdateFmsgruppenKdnr(kdnr);
            JSONObject obj = null;
            boolean update = false;
            ArrayList<String> remoteIds = new ArrayList<>();
            for (int i = 0; i < fmsgruppen.length(); i++) {
                obj = null;
                try {
                    obj = fmsgruppen.getJSONObject(i);
                } catch (Exception ignored) {
                }
                if (obj != null) {
                    if (obj.has("id")) {
                        update = false;
                        byte[] dataBytes = null;
                        try {
                            dataBytes = obj.toString().getBytes("UTF-8");
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        }
                        byte[] dataEncryptBytes = null;
                        byte[] iv = null;
                        try {
                            String id = obj.optString("id");
                            String lastupdate = obj.optString("lastupdate");
                            remoteIds.add(id);
                            boolean isin = false;
                            if (dlgd.size() > 0) {
                                for (int ii = 0; ii < dlgd.size(); ii++) {
                                    InternalDao.FmsgruppenIndex tmp = dlgd.get(ii);
                                    if (tmp.id.equals(id)) {
                                        isin = true;
                                        if (tmp.lastupdate.equals("")) {
                                            update = true;
                                        }
                                        if (!tmp.lastupdate.equals(lastupdate)) {
                                            update = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            // known and unchanged: nothing to do
                            if (isin && !update) {
                                continue;
                            }
                            try {
                                cryptoData dbdata = crypto.encryptBytesLocalDb(dataBytes);
                                dataEncryptBytes = dbdata.getDataBase64();
                                iv = dbdata.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            if (!isin) {
                                DbFmsGruppe dbdata = new DbFmsGruppe();
                                dbdata.id = id;
                                dbdata.kdnr = kdnr;
                                dbdata.lastupdate = lastupdate;
                                dbdata.blob = dataEncryptBytes;
                                dbdata.iv = iv;
                                long ires_tmp = sinternaldao.insertFmsGruppe(dbdata);
                                ret.addInsert(ires_tmp);
                            }
                            if (update) {
                                long ires_tmp = sinternaldao.updateFmsgruppe(id, iv, dataEncryptBytes, kdnr, lastupdate);
                                ret.addUpdate(ires_tmp);
                            }
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "Error import_fmsgruppen_db:" + e.getMessage());
                        }
                    }
                }
            }
            //test all local ids exists on remote-db otherwise delete id from local-db
            if (dlgd.size() > 0) {
                for (int dlgdi = 0; dlgdi < dlgd.size(); dlgdi++) {
                    InternalDao.FmsgruppenIndex tmp = dlgd.get(dlgdi);
                    if (!remoteIds.contains(tmp.id)) {
                        ret.addDelete(sinternaldao.deleteFmsgruppe(tmp.id));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_fmsgruppen_db Error:" + e.getMessage());
            logError("import_fmsgruppen_db Error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Like import_triggeralarm_db, it compares against one section lastupdate and records it
     * first. Its deletion pass runs whenever local rows exist, so an empty remote list removes
     * every status group of the kdnr.
     */
    private ReturnImportData import_statusgruppen_db(JSONArray statusgroups, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // Read once before the loop and limited to this kdnr.
            List<InternalDao.StatusgruppenIndex> lai = sinternaldao.getAllLastUpdateStatusgruppen(kdnr);
            JSONObject obj = null;
            boolean update = false;
            setDataUpdate(kdnr, "STATUSDETAILS", lastupdate);
            ArrayList<String> remoteIds = new ArrayList<>();
            for (int i = 0; i < statusgroups.length(); i++) {
                try {
                    obj = statusgroups.getJSONObject(i);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "getJSONObject Error:" + e.getMessage());
                    obj = null;
                }
                if (obj != null) {
                    if (obj.has("id")) {
                        update = false;
                        byte[] dataBytes = null;
                        try {
                            dataBytes = obj.toString().getBytes("UTF-8");
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        }
                        byte[] dataEncryptBytes = null;
                        byte[] iv = null;
                        try {
                            String id = obj.getString("id");
                            remoteIds.add(id);
                            boolean isin = false;
                            if (lai.size() > 0) {
                                for (int ii = 0; ii < lai.size(); ii++) {
                                    InternalDao.StatusgruppenIndex tmp = lai.get(ii);
                                    if (tmp.id.equals(id)) {
                                        isin = true;
                                        if (tmp.lastupdate.equals("")) {
                                            update = true;
                                        }
                                        if (!tmp.lastupdate.equals(lastupdate)) {
                                            update = true;
                                        }
                                        break;
                                    }
                                }
                            }
                            // known and unchanged: nothing to do
                            if (isin && !update) {
                                continue;
                            }
                            try {
                                cryptoData dbdata = crypto.encryptBytesLocalDb(dataBytes);
                                dataEncryptBytes = dbdata.getDataBase64();
                                iv = dbdata.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            if (!isin) {
                                DbStatusGruppe dbdata = new DbStatusGruppe();
                                dbdata.id = id;
                                dbdata.kdnr = kdnr;
                                dbdata.lastupdate = lastupdate;
                                dbdata.blob = dataEncryptBytes;
                                dbdata.iv = iv;
                                long ires = sinternaldao.insertStatusGruppen(dbdata);
                                ret.addInsert(ires);
                            }
                            if (update) {
                                Log.d(this.getClass().getName(), "import_statusgruppen_db=>update:" + id + " remote:" + lastupdate);
                                long ires = sinternaldao.updateStatusGruppe(id, iv, dataEncryptBytes, lastupdate, kdnr);
                                ret.addUpdate(ires);
                                Log.d(this.getClass().getName(), "import_statusgruppen_db update:" + ires);
                            }
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "Error import_statusgruppen_db:" + e.getMessage());
                        }
                    }
                }
            }
            //test all local ids exists on remote-db otherwise delete id from local-db
            if (lai.size() > 0) {
                for (int ll = 0; ll < lai.size(); ll++) {
                    InternalDao.StatusgruppenIndex tmp = lai.get(ll);
                    if (!remoteIds.contains(tmp.id)) {
                        ret.addDelete(sinternaldao.deleteStatusgruppe(tmp.id));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_statusgruppen_db Error:" + e.getMessage());
            logError("import_statusgruppen_db Error:" + e.getMessage());
        }
        return ret;
    }


    /**
     * Inserts unknown kdnrs and re-encrypts every known one on each call. Kdnrs absent from the
     * array are kept.
     */
    private ReturnImportData import_kdnr_db(JSONArray kdnrJsonArray) {
        ReturnImportData retVal = new ReturnImportData();
        long result = 0;
        try {
            List<InternalDao.KdnrsIndex> kdnrsIndices = sinternaldao.getAllLastUpdateKdnrs();
            for (int i = 0; i < kdnrJsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = kdnrJsonArray.getJSONObject(i);
                } catch (Exception e) {
                    jsonObject = null;
                }
                if (jsonObject != null && jsonObject.has("kdnr")) {

                    byte[] json = null;
                    try {
                        json = jsonObject.toString().getBytes("UTF-8");
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                    }
                    try {

                        String bemerkung = jsonObject.optString("text");
                        String kdnr = jsonObject.optString("kdnr");
                        String lastupdate = jsonObject.optString("lastupdate");
                        String sorting = jsonObject.optString("sorting");
                        boolean insert = true;
                        boolean update = false;
                        if (kdnrsIndices.size() > 0) {
                            for (int cpt = 0; cpt < kdnrsIndices.size(); cpt++) {
                                InternalDao.KdnrsIndex index = kdnrsIndices.get(cpt);
                                // A match always sets update, whatever the stored lastupdate
                                // holds.
                                if (index.kdnr.equals(kdnr)) {
                                    insert = false;
                                    update = true;
                                    if (index.lastupdate.equals("")) {
                                        // nichts
                                    }
                                    if (!index.lastupdate.equals(lastupdate)) {
                                        // nichts
                                    }
                                    break;
                                }
                            }
                        }
                        byte[] shortenedDataBase64 = null;
                        byte[] shortenedIVBase64 = null;
                        if (insert || update) {
                            // Create data object.
                            try {
                                cryptoData data = crypto.encryptBytesLocalDb(json);
                                shortenedDataBase64 = data.getDataBase64();
                                shortenedIVBase64 = data.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                        }
                        if (insert) {
                            DbKdnr dbKdnr = new DbKdnr();
                            dbKdnr.kdnr = kdnr;
                            // New rows keep bemerkung, sorting and lastupdate in plain columns
                            // next to the blob; updateKdnr writes only iv, blob and lastupdate.
                            dbKdnr.bemerkung = bemerkung;
                            dbKdnr.sorting = sorting;
                            dbKdnr.lastupdate = lastupdate;
                            dbKdnr.blob = shortenedDataBase64;
                            dbKdnr.iv = shortenedIVBase64;
                            result = sinternaldao.insertKdnr(dbKdnr);
                            retVal.addInsert(result);
                        }
                        if (update) {
                            int delresult = sinternaldao.updateKdnr(kdnr, shortenedIVBase64, shortenedDataBase64, lastupdate);
                            retVal.addUpdate((long) delresult);
                        }

                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "Error import_kdnr_db:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_kdnr_db Error:" + e.getMessage());
            logError("import_kdnr_db Error:" + e.getMessage());
        }
        return retVal;
    }

    /**
     * Decrypts each incoming message from its cipher parts with the private key, re-encrypts the
     * text with the local key and stores it once per uid, with date and ttl in plain columns. It
     * always ends with READ_DB_MESSENGER_MESSAGES, even when nothing was stored.
     */
    private void import_messenger_messages_db(JSONArray messengermessagesJsonArray) {
        long result = 0;
        try {
            List<InternalDao.MessengerMessageIndex> messengerMessageIndices = sinternaldao.getAllLastUpdateMessengerMessages();
            for (int i = 0; i < messengermessagesJsonArray.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = messengermessagesJsonArray.getJSONObject(i);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "import_messenger_messages_db JSONObject:" + e.getMessage());
                    logError("import_messenger_messages_db JSONObject:" + e.getMessage());
                    jsonObject = null;
                }
                if (jsonObject != null) {
                    String kdnr = "";
                    if (jsonObject.has("kdnr")) {
                        kdnr = jsonObject.optString("kdnr");
                    }
                    String gruppenid = "";
                    if (jsonObject.has("gruppenid")) {
                        gruppenid = jsonObject.optString("gruppenid");
                    }
                    String uid = "";
                    if (jsonObject.has("uid")) {
                        uid = jsonObject.optString("uid");
                    }
                    String sender = "";
                    if (jsonObject.has("sender")) {
                        sender = jsonObject.optString("sender");
                    }
                    boolean own = false;
                    if (jsonObject.has("own")) {
                        own = jsonObject.optBoolean("own");
                    }
                    long unix_datum = 0;
                    if (jsonObject.has("unix_datum")) {
                        unix_datum = jsonObject.optLong("unix_datum");
                    }
                    long unix_ttl = 0;
                    if (jsonObject.has("unix_ttl")) {
                        unix_ttl = jsonObject.optLong("unix_ttl");
                    }
                    String message = "";
                    if (jsonObject.has("ciphermessage")) {
                        // ciphermessage is itself a JSON string. When it does not parse, the empty
                        // object has no cipherparts and the text stays empty.
                        String ciphermessage = jsonObject.optString("ciphermessage");
                        JSONObject json_ciphermessage = new JSONObject();
                        try {
                            json_ciphermessage = new JSONObject(ciphermessage);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json_ciphermessage Error:" + e.getMessage(), e);
                            logError("json_ciphermessage Error:" + e.getMessage());
                        }
                        if (json_ciphermessage.has("cipherparts")) {
                            JSONArray array = json_ciphermessage.optJSONArray("cipherparts");
                            for (int cpt=0; cpt < array.length(); cpt++) {
                                String msgparts = "";
                                try {
                                    msgparts = array.getString(cpt);
                                } catch (Exception e) {
                                    Log.e(this.getClass().getName(), "cipherparts Error:" + e.getMessage(), e);
                                }
                                try {
                                    // Each part is decrypted on its own and the results are joined
                                    // in order. A part that fails is left out, so the text can
                                    // miss that piece.
                                    byte[] decryptmessage = crypto.decryptWithPrivateKey(msgparts.getBytes());
                                    // new String uses the platform default charset, which is UTF-8
                                    // on Android.
                                    String stringDecryptmessage = new String(decryptmessage);
                                    message += stringDecryptmessage;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getName(), "decryptWithPrivateKey Error:" + e.getMessage(), e);
                                }
                            }
                        }
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("uid", uid);
                        json.put("kdnr", kdnr);
                        json.put("text", message);
                        json.put("gruppenid", gruppenid);
                        json.put("sender", sender);
                        json.put("own", own);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "json.getBytes import_messenger_messages_db Error:" + e.getMessage());
                        logError("json.getBytes import_messenger_messages_db Error:" + e.getMessage());
                    }

                    // Deduplication is by remote uid against the index read before the loop. A
                    // message with no uid matches any stored own message, whose remoteid is the
                    // empty string.
                    boolean insert = true;
                    try {
                        if (messengerMessageIndices.size() > 0) {
                            for (int cpt = 0; cpt < messengerMessageIndices.size(); cpt++) {
                                InternalDao.MessengerMessageIndex index = messengerMessageIndices.get(cpt);
                                if (index.remoteid.equals(uid)) {
                                    insert = false;
                                    break;
                                }
                            }
                        }
                        if (insert) {
                            byte[] shortenedDataBase64 = null;
                            byte[] shortenedIVBase64 = null;
                            try {
                                cryptoData data = crypto.encryptBytesLocalDb(json.toString().getBytes("UTF-8"));
                                shortenedDataBase64 = data.getDataBase64();
                                shortenedIVBase64 = data.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            DbMessengerMessage dbMessengerMessage = new DbMessengerMessage();
                            dbMessengerMessage.remoteid = uid;
                            dbMessengerMessage.kdnr = kdnr;
                            dbMessengerMessage.date = unix_datum;
                            dbMessengerMessage.ttl = unix_ttl;
                            dbMessengerMessage.blob = shortenedDataBase64;
                            dbMessengerMessage.iv = shortenedIVBase64;
                            result = sinternaldao.insertMessengerMessage(dbMessengerMessage);
                        }

                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "Error import_messenger_messages_db:" + e.getMessage());
                        logError("import_messenger_messages_db Error:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_messenger_messages_db Error:" + e.getMessage());
            logError("import_messenger_messages_db Error:" + e.getMessage());
        }
        try {
            Intent intent = new Intent("READ_DB_MESSENGER_MESSAGES");
            LocalBroadcastManager.getInstance(this.getBaseContext()).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "broadcast import_messenger_messages_db Error:" + e.getMessage());
            logError("broadcast import_messenger_messages_db Error:" + e.getMessage());
        }
    }

    /**
     * Stores a message sent from this device with own set to true, empty uid and sender, and an
     * empty remoteid. No ttl is set here.
     */
    private void import_own_messenger_messages_db(String kdnr, String gruppenid, String message, Long unix_datum) {
        JSONObject json = new JSONObject();
        try {
            String uid = "";
            String sender = "";
            boolean own = true;

            json.put("uid", uid);
            json.put("kdnr", kdnr);
            json.put("text", message);
            json.put("gruppenid", gruppenid);
            json.put("sender", sender);
            json.put("own", own);

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_own_messenger_messages_db json.getBytes Error:" + e.getMessage());
            logError("import_own_messenger_messages_db json.getBytes Error:" + e.getMessage());
        }
        try {
            byte[] shortenedDataBase64 = null;
            byte[] shortenedIVBase64 = null;
            try {
                cryptoData data = crypto.encryptBytesLocalDb(json.toString().getBytes("UTF-8"));
                shortenedDataBase64 = data.getDataBase64();
                shortenedIVBase64 = data.getIvBase64();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
            }
            DbMessengerMessage dbMessengerMessage = new DbMessengerMessage();
            dbMessengerMessage.remoteid = "";
            dbMessengerMessage.kdnr = kdnr;
            dbMessengerMessage.date = unix_datum;
            dbMessengerMessage.blob = shortenedDataBase64;
            dbMessengerMessage.iv = shortenedIVBase64;
            long result = 0;
            result = sinternaldao.insertMessengerMessage(dbMessengerMessage);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Error import_own_messenger_messages_db:" + e.getMessage());
            logError("Error import_own_messenger_messages_db:" + e.getMessage());
        }
    }

    /**
     * Merges one kdnr's messenger groups: inserts new ids, re-encrypts known ids whose lastupdate
     * differs, and deletes stored groups missing from the array. There is no outer try, so a
     * failing index query reaches refreshDataArray's catch.
     */
    private void import_messenger_gruppen_db(JSONArray messengergruppenJsonArray, String kdnr) {
        long result = 0;
        List<InternalDao.MessengerGruppeIndex> messengerGruppeIndices = sinternaldao.getAllLastUpdateMessengerGruppen(kdnr);
        List<String> updated = new ArrayList<String>();
        for (int i = 0; i < messengergruppenJsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = messengergruppenJsonArray.getJSONObject(i);
            } catch (Exception e) {
                jsonObject = null;
            }
            if (jsonObject != null) {
                byte[] json = null;
                try {
                    json = jsonObject.toString().getBytes("UTF-8");
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                }
                try {
                    String id = jsonObject.optString("id");
                    String lastupdate = jsonObject.optString("lastupdate");
                    // The id is collected before the comparison, so an entry that fails later
                    // still keeps its stored row from being deleted.
                    updated.add(id);
                    boolean insert = true;
                    boolean update = false;
                    if (messengerGruppeIndices.size() > 0) {
                        for (int cpt = 0; cpt < messengerGruppeIndices.size(); cpt++) {
                            InternalDao.MessengerGruppeIndex index = messengerGruppeIndices.get(cpt);
                            if (index.id.equals(id)) {
                                insert = false;
                                // Unlike the other merges, an empty stored lastupdate causes an
                                // update only when the incoming value is non-empty.
                                if (!index.lastupdate.equals(lastupdate)) {
                                    update = true;
                                }
                                break;
                            }
                        }
                    }
                    byte[] shortenedDataBase64 = null;
                    byte[] shortenedIVBase64 = null;
                    if (insert || update) {
                        // Create data object.
                        try {
                            cryptoData data = crypto.encryptBytesLocalDb(json);
                            shortenedDataBase64 = data.getDataBase64();
                            shortenedIVBase64 = data.getIvBase64();
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                        }
                    }
                    if (insert) {
                        DbMessengerGruppe dbMessengerGruppe = new DbMessengerGruppe();
                        dbMessengerGruppe.id = id;
                        dbMessengerGruppe.kdnr = kdnr;
                        dbMessengerGruppe.lastupdate = lastupdate;
                        dbMessengerGruppe.blob = shortenedDataBase64;
                        dbMessengerGruppe.iv = shortenedIVBase64;
                        result = sinternaldao.insertMessengerGruppe(dbMessengerGruppe);
                    }
                    if (update) {
                        int delresult = sinternaldao.updateMessengerGruppe(id, shortenedIVBase64, shortenedDataBase64, lastupdate);
                    }

                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "Error import_messenger_gruppen_db:" + e.getMessage());
                }
            }
        }
        if (messengerGruppeIndices.size() > 0) {
            for (int cpt = 0; cpt < messengerGruppeIndices.size(); cpt++) {
                InternalDao.MessengerGruppeIndex index = messengerGruppeIndices.get(cpt);
                if (!updated.contains(index.id)) {
                    sinternaldao.deleteMessengerGruppe(index.id);
                }
            }
        }
        try {
            Intent intent = new Intent("READ_DB_MESSENGER_GRUPPEN");
            LocalBroadcastManager.getInstance(this.getBaseContext()).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "broadcast import_messenger_gruppen_db Error:" + e.getMessage());
            logError("broadcast import_messenger_gruppen_db Error:" + e.getMessage());
        }
    }

    /**
     * Replaces all termine of a kdnr when the stored TERMINE lastupdate differs from
     * max_lastupdate or none is stored; otherwise it returns an unchanged result.
     */
    private ReturnImportData import_termine_db(JSONArray terminJsonArray, String kdnr, String max_lastupdate) {
        ReturnImportData retVal = new ReturnImportData();
        long result = 0;
        try {
            List<DbDataUpdate> dataUpdates = sinternaldao.getDataUpdates(kdnr, "TERMINE");
            boolean insert = true;
            if (dataUpdates.size() > 0) {
                for (int cpt=0; cpt<dataUpdates.size(); cpt++) {
                    // Each stored row overwrites the decision, so the last row returned decides.
                    insert = !(dataUpdates.get(cpt).lastupdate.contentEquals(max_lastupdate));
                }
            }
            if (insert) {
                // gibt was einzufügen
                sinternaldao.deleteAllTermineKDNR(kdnr);
                setDataUpdate(kdnr, "TERMINE", max_lastupdate);
                if (insert) {
                    retVal.setDeleteAndInsert();
                }

                for (int i = 0; i < terminJsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = terminJsonArray.getJSONObject(i);
                    } catch (Exception e) {
                        jsonObject = null;
                    }
                    if (jsonObject != null && jsonObject.has("id")) {
                        // Termin speichern
                        byte[] json = null;
                        try {
                            json = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        }
                        try {
                            String id = jsonObject.getString("id");
                            byte[] shortenedDataBase64 = null;
                            byte[] shortenedIVBase64 = null;
                            try {
                                cryptoData data = crypto.encryptBytesLocalDb(json);
                                shortenedDataBase64 = data.getDataBase64();
                                shortenedIVBase64 = data.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            DbTermin dbTermin = new DbTermin();
                            dbTermin.id = id;
                            dbTermin.kdnr = kdnr;
                            // Each row gets the section-wide lastupdate, not a value of its own.
                            dbTermin.lastupdate = max_lastupdate;
                            dbTermin.blob = shortenedDataBase64;
                            dbTermin.iv = shortenedIVBase64;
                            result = sinternaldao.insertTermin(dbTermin);
                            retVal.addInsert(result);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "Error import_termine_db:" + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "import_termine_db Error:" + e.getMessage());
            logError("import_termine_db Error:" + e.getMessage());
        }
        retVal.getChanged();
        return retVal;
    }


    /**
     * Same all-or-nothing replacement as import_termine_db, for the termin groups of a kdnr under
     * the TERMINPFLEGE key.
     */
    private ReturnImportData import_terminpflege_db(JSONArray json_data,String kdnr,String lastupdate){
        ReturnImportData returnImportData = new ReturnImportData();
        try {
            boolean deleteall = true;

            DbDataUpdate dbDataUpdate;
            List<DbDataUpdate> listDataUpdates = sinternaldao.getDataUpdates(kdnr, "TERMINPFLEGE");
            if(listDataUpdates.size() > 0){
                // vorhanden, der letzte Eintrag entscheidet
                for(int i=0; i < listDataUpdates.size(); i++){
                    dbDataUpdate = listDataUpdates.get(i);
                    // letztes update identisch -> nichts zu tun, sonst updates löschen
                    deleteall = !dbDataUpdate.lastupdate.contentEquals(lastupdate);
                }
            }

            if(deleteall) {
                // alle termingruppen für kdnr löschen
                sinternaldao.deleteAllTerminGruppeKDNR(kdnr);
                setDataUpdate(kdnr, "TERMINPFLEGE", lastupdate);
                returnImportData.setDeleteAndInsert();
            }else{
                return returnImportData;
            }

            byte[] json_bytes = null;

            byte[] encryptedBlob = null;
            byte[] iv = null;
            for (int ii = 0; ii < json_data.length(); ii++) {
                json_bytes = null;
                encryptedBlob = null;
                iv = null;
                JSONObject json = null;
                try {
                    json = json_data.getJSONObject(ii);
                }catch (Exception e){}
                if(json != null && json.has("id")) {
                    try {
                        json_bytes = json.toString().getBytes(StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "json.getBytes Error:" + e.getMessage());
                        json_bytes = null;
                    }
                    try {
                        String id = json.getString("id");

                        try {
                            // verschlüsseln für Speicherung in der lokalen DB
                            cryptoData encryptedData = crypto.encryptBytesLocalDb(json_bytes);
                            encryptedBlob = encryptedData.getDataBase64();
                            iv = encryptedData.getIvBase64();
                        } catch (Exception e) {
                            Log.e(getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                        }

                        DbTerminGruppe terminGruppe = new DbTerminGruppe();
                        terminGruppe.id = id;
                        terminGruppe.kdnr = kdnr;
                        terminGruppe.lastupdate = lastupdate;
                        terminGruppe.blob = encryptedBlob;
                        terminGruppe.iv = iv;
                        long insertid = sinternaldao.insertTerminGruppe(terminGruppe);
                        returnImportData.addInsert(insertid);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Error import_terminpflege_db:" + e.getMessage());
                    }
                }
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "import_terminpflege_db Error:" + e.getMessage());
            logError("import_terminpflege_db Error:" + e.getMessage());
        }
        return returnImportData;
    }

    /**
     * Parses decrypted bytes as JSON. On failure it logs the length, the first 50 characters and
     * the whole text, and returns an empty object, so the caller builds a KundenNr with default
     * values.
     */
    private JSONObject byteArrayToJSONObject(byte[] json_bytes){
        JSONObject jobj = new JSONObject();
        String sbytes = new String(json_bytes);
        try {
            jobj = new JSONObject(new String(json_bytes));
        } catch (Exception e) {
            Log.e(getClass().getName(), "buferToJSONObejct Error:" + e.getMessage());
            Log.e(getClass().getName(), "buferToJSONObejct String length:" + sbytes.length());
            Log.e(getClass().getName(), "json_bytes 50:" + sbytes.substring(0, Math.min(50, sbytes.length())));
            Log.e(getClass().getName(), "buferToJSONObejct String:" + new String(json_bytes));
        }
        return jobj;
    }


    /**
     * Rebuilds PowerAlarm.kunden under kdnr_export_lock. Returns true when the table has rows,
     * even if some fail to decrypt, and false for an empty table, a missing DAO or an early
     * failure. Only with rows are tab layouts updated and RELOAD_KDNRS sent.
     */
    private boolean export_kdnrs_array() {
        kdnr_export_lock.lock();
        if(sinternaldao == null){
            Log.e(getClass().getName(), "export_kdnrs_array db==null, exit");
            kdnr_export_lock.unlock();
            return false;
        }
        boolean datenvorhanden = false;
        try {
            List<DbKdnr> list = sinternaldao.getAllKdnrs();
            // Cleared even when the table is empty, which leaves the list empty with no
            // RELOAD_KDNRS broadcast.
            PowerAlarm.kunden.clear();
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbKdnr dbKdnr = null;
                for(int i=0; i < anzahl_records; i++){
                    dbKdnr = list.get(i);
                    // Rows with a missing blob or iv, for example after a failed encryption during
                    // import, are skipped.
                    if(dbKdnr.blob != null && dbKdnr.blob.length > 0 && dbKdnr.iv != null && dbKdnr.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbKdnr.iv);
                            incrypteddaten.setDataBase64(dbKdnr.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "kdnr");
                            if (json_bytes_export != null) {
                                try {
                                    JSONObject jobj = byteArrayToJSONObject(json_bytes_export);
                                    PowerAlarm.kunden.add(kundenObject_to_KundenNr(jobj));
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    }else{
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }

                set_kdnr_layouts();

                try{
                    Intent intent = new Intent("RELOAD_KDNRS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }catch(Exception e){
                    Log.e(getClass().getName(), "broadcast export_kdnrs_array Error:" + e.getMessage());
                    logError("broadcast export_kdnrs_array Error:" + e.getMessage());
                }
                datenvorhanden = true;
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_kdnrs_array Error:" + e.getMessage());
            logError("export_kdnrs_array Error:" + e.getMessage());
        }
        // Reached on every path after the lock, because all exceptions inside the try are caught.
        kdnr_export_lock.unlock();
        return datenvorhanden;
    }


    /**
     * A tab is shown when at least one kdnr enables it: trigger_alarm, get_fms, set_status or
     * messenger. Only a change from the stored setting is saved and sent to PowerAlarm.handler.
     * For example, a stored status tab of true with no kdnr having set_status stores false and
     * sends a disable message.
     */
    private void set_kdnr_layouts() {
        KundenNr kdnrobj;
        boolean bshow_tab_triggeralarm_new = false;
        boolean bshow_tab_status_new = false;
        boolean bshow_tab_fahrzeuge_new = false;
        boolean bshow_tab_messenger_new = false;
        boolean bshow_tab_triggeralarm_current = PowerAlarm.get_show_tab_triggeralarm(this);
        boolean bshow_tab_status_current = PowerAlarm.get_show_tab_status(this);
        boolean bshow_tab_fahrzeuge_current = PowerAlarm.get_show_tab_fahrzeuge(this);
        boolean bshow_tab_messenger_current = PowerAlarm.get_show_tab_messenger(this);
        for(int i=0; i < PowerAlarm.kunden.size(); i++){
            kdnrobj = PowerAlarm.kunden.get(i);
            if(kdnrobj.get_trigger_alarm())
                bshow_tab_triggeralarm_new = true;
            if(kdnrobj.get_get_fms())
                bshow_tab_fahrzeuge_new = true;
            if(kdnrobj.get_set_status())
                bshow_tab_status_new = true;
            kdnrobj.get_get_status();
            if(kdnrobj.get_messenger())
                bshow_tab_messenger_new = true;
        }
        if(bshow_tab_triggeralarm_current != bshow_tab_triggeralarm_new){
            PowerAlarm.set_show_tab_triggeralarm(this, bshow_tab_triggeralarm_new);
            Message msg = PowerAlarm.handler.obtainMessage(1, null);
            if(bshow_tab_triggeralarm_new){
                msg.what = PowerAlarm.handler_enable_tab_triggeralarm;
            }else{
                msg.what = PowerAlarm.handler_disable_tab_triggeralarm;
            }
            PowerAlarm.handler.sendMessage(msg);
        }
        if(bshow_tab_status_current != bshow_tab_status_new){
            PowerAlarm.set_show_tab_status(this, bshow_tab_status_new);
            Message msg = PowerAlarm.handler.obtainMessage(1, null);
            if(bshow_tab_status_new){
                msg.what = PowerAlarm.handler_enable_tab_status;
            }else{
                msg.what = PowerAlarm.handler_disable_tab_status;
            }
            PowerAlarm.handler.sendMessage(msg);
        }
        if(bshow_tab_fahrzeuge_current != bshow_tab_fahrzeuge_new){
            PowerAlarm.set_show_tab_fahrzeuge(this, bshow_tab_fahrzeuge_new);
            Message msg = PowerAlarm.handler.obtainMessage(1, null);
            if(bshow_tab_fahrzeuge_new){
                msg.what = PowerAlarm.handler_enable_tab_fahrzeuge;
            }else{
                msg.what = PowerAlarm.handler_disable_tab_fahrzeuge;
            }
            PowerAlarm.handler.sendMessage(msg);
        }
        if(bshow_tab_messenger_current != bshow_tab_messenger_new){
            PowerAlarm.set_show_tab_messenger(this, bshow_tab_messenger_new);
            Message msg = PowerAlarm.handler.obtainMessage(1, null);
            if(bshow_tab_messenger_new){
                msg.what = PowerAlarm.handler_enable_tab_messenger;
            }else{
                msg.what = PowerAlarm.handler_disable_tab_messenger;
            }
            PowerAlarm.handler.sendMessage(msg);
        }
    }

    /**
     * Starts the event list over with the rows of getAllEvents(5, 0) and always sends
     * RELOAD_EVENTS, even for an empty table.
     */
    private void export_events_array(){
        try {
            List<DbEvent> list = sinternaldao.getAllEvents(5, 0);
            PowerAlarm.events.clear();
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbEvent dbEvent = null;
                for(int i=0; i < anzahl_records; i++){
                    dbEvent = list.get(i);
                    if(dbEvent.blob != null && dbEvent.blob.length > 0 && dbEvent.iv != null && dbEvent.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbEvent.iv);
                            incrypteddaten.setDataBase64(dbEvent.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "evetns");
                            if (json_bytes_export != null) {
                                try {
                                    JSONObject jobj = new JSONObject(new String(json_bytes_export));
                                    PowerAlarm.events.add(alarmObject_to_Event(jobj));
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    }else{
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }
            }
            try{
                Intent intent = new Intent("RELOAD_EVENTS");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }catch(Exception e){
                Log.e(getClass().getName(), "broadcast export_events_array Error:" + e.getMessage());
                logError("broadcast export_events_array Error:" + e.getMessage());
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_events_array Error:" + e.getMessage());
            logError("export_events_array Error:" + e.getMessage());
        }
    }

    /**
     * Appends to PowerAlarm.events without clearing, using the same first argument and the
     * caller's offset.
     */
    private void export_events_array_more(long offset){
        try {
            List<DbEvent> list = sinternaldao.getAllEvents(5, offset);
            Log.d(getClass().getName(), "export_events_array_more size:" + list.size());
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbEvent dbEvent = null;
                for(int i=0; i < anzahl_records; i++){
                    dbEvent = list.get(i);
                    if(dbEvent.blob != null && dbEvent.blob.length > 0 && dbEvent.iv != null && dbEvent.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbEvent.iv);
                            incrypteddaten.setDataBase64(dbEvent.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "events_more");
                            if (json_bytes_export != null) {
                                try {
                                    JSONObject jobj = new JSONObject(new String(json_bytes_export));
                                    PowerAlarm.events.add(alarmObject_to_Event(jobj));
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    }else{
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }

            }
            try{
                Intent intent = new Intent("RELOAD_EVENTS");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }catch(Exception e){
                Log.e(getClass().getName(), "broadcast export_events_array_more Error:" + e.getMessage());
                logError("broadcast export_events_array_more Error:" + e.getMessage());
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_events_array_more Error:" + e.getMessage());
            logError("export_events_array_more Error:" + e.getMessage());
        }
    }

    /**
     * Attaches fms groups to the kunden entries instead of keeping a separate list. Every entry's
     * groups are cleared, then each decrypted group is added to every entry with the same kdnr.
     * Groups with no matching entry are dropped. RELOAD_FMSGRUPPEN is sent only when the table has
     * rows.
     */
    private void export_fmsgruppen_array() {
        try {
            List<DbFmsGruppe> list = sinternaldao.getAllFmsGruppen();
            // alle löschen
            for (int i = 0; i < PowerAlarm.kunden.size(); i++) {
                KundenNr kdnr = PowerAlarm.kunden.get(i);
                kdnr.get_fmsgruppen().clear();
            }

            if (list.size() > 0) {
                int anzahl_records = list.size();
                DbFmsGruppe dbFmsGruppe = null;
                for (int i = 0; i < anzahl_records; i++) {
                    dbFmsGruppe = list.get(i);
                    if (dbFmsGruppe.blob != null && dbFmsGruppe.blob.length > 0 && dbFmsGruppe.iv != null && dbFmsGruppe.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbFmsGruppe.iv);
                            incrypteddaten.setDataBase64(dbFmsGruppe.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "fmsgruppen");
                            if (json_bytes_export != null) {
                                try {
                                    FmsGruppen fmsgruppe = fmsgruppenObject_to_FmsGruppe(new JSONObject(new String(json_bytes_export)));
                                    // add to kunde
                                    for (int iii = 0; iii < PowerAlarm.kunden.size(); iii++) {
                                        KundenNr kdnr = PowerAlarm.kunden.get(iii);
                                        if (kdnr.getKDNR().contentEquals(dbFmsGruppe.kdnr)) {
                                            kdnr.set_fmsgruppe(fmsgruppe);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    } else {
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }

                try {
                    Intent intent = new Intent("RELOAD_FMSGRUPPEN");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "broadcast export_fmsgruppen_array Error:" + e.getMessage());
                    logError("broadcast export_fmsgruppen_array Error:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "export_fmsgruppen_array Error:" + e.getMessage());
            logError("export_fmsgruppen_array Error:" + e.getMessage());
        }
    }

    /**
     * Rebuilds PowerAlarm.statusdetails and sorts it by name. With an empty table the list is
     * cleared and no broadcast is sent.
     */
    private void export_statusdetails_array() {
        try {
            List<DbStatusGruppe> list = sinternaldao.getAllStatusGruppen();
            PowerAlarm.statusdetails.clear();
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbStatusGruppe dbStatusGruppe = null;
                for(int i=0; i < anzahl_records; i++){
                    dbStatusGruppe = list.get(i);
                    if(dbStatusGruppe.blob != null && dbStatusGruppe.blob.length > 0 && dbStatusGruppe.iv != null && dbStatusGruppe.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbStatusGruppe.iv);
                            incrypteddaten.setDataBase64(dbStatusGruppe.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "statusdetails");
                            if (json_bytes_export != null) {
                                try {
                                    Statusdetails statusdetails = statusdetailsObject_to_StatusDetails(new JSONObject(new String(json_bytes_export)), dbStatusGruppe.kdnr);
                                    PowerAlarm.statusdetails.add(statusdetails);
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    }else{
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }
                // String.compareTo orders by character code, so names starting with capitals come
                // before names starting in lower case.
                Collections.sort(PowerAlarm.statusdetails, new Comparator<Statusdetails>() {
                    @Override
                    public int compare(Statusdetails o1, Statusdetails o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
                try{
                    Intent intent = new Intent("RELOAD_STATUSDETAILS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }catch(Exception e){
                    Log.e(getClass().getName(), "broadcast export_statusdetails_array Error:" + e.getMessage());
                    logError("broadcast export_statusdetails_array Error:" + e.getMessage());
                }
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_statusdetails_array Error:" + e.getMessage());
            logError("export_statusdetails_array Error:" + e.getMessage());
        }
    }

    /**
     * Each row becomes one TriggerGruppen with its texts. RELOAD_TRIGGERALARM is sent only when
     * the table has rows.
     */
    private void export_triggeralarms_array() {
        try {
            List<DbTriggerAlarm> list = sinternaldao.getAllTriggerAlarm();
            PowerAlarm.triggeralarm.clear();
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbTriggerAlarm dbTriggerAlarm = null;
                for(int i=0; i < anzahl_records; i++){
                    dbTriggerAlarm = list.get(i);
                    if(dbTriggerAlarm.blob != null && dbTriggerAlarm.blob.length > 0 && dbTriggerAlarm.iv != null && dbTriggerAlarm.iv.length > 0) {
                        try {
                            cryptoData incrypteddaten = new cryptoData();
                            incrypteddaten.setIvBase64(dbTriggerAlarm.iv);
                            incrypteddaten.setDataBase64(dbTriggerAlarm.blob);
                            byte[] json_bytes_export = crypto.decryptBytesLocalDb(incrypteddaten, "triggeralarms");
                            if (json_bytes_export != null) {
                                try {
                                    // trigger_gruppen
                                    JSONObject trigger_gruppen = new JSONObject(new String(json_bytes_export));
                                    TriggerGruppen triggerGruppe = triggergruppenObject_to_TriggerGruppen(trigger_gruppen, dbTriggerAlarm.kdnr);
                                    PowerAlarm.triggeralarm.add(triggerGruppe);
                                } catch (Exception e) {
                                    Log.e(getClass().getName(), "JSONObject Error:" + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception e_inner) {
                                Log.e(getClass().getName(), "decryptBytes Error:" + e_inner.getMessage());
                            }
                        }
                    }else{
                        Log.e(getClass().getName(), "ignoriere, leer");
                    }
                }
                try{
                    Intent intent = new Intent("RELOAD_TRIGGERALARM");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }catch(Exception e){
                    Log.e(getClass().getName(), "broadcast export_triggeralarms_array Error:" + e.getMessage());
                    logError("broadcast export_triggeralarms_array Error:" + e.getMessage());
                }
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_triggeralarms_array Error:" + e.getMessage());
            logError("export_triggeralarms_array Error:" + e.getMessage());
        }
    }


    /**
     * Rebuilds PowerAlarm.feedbacktext. Each FeedbackText fills itself from the decrypted JSON,
     * and RELOAD_FEEDBACKS is sent only when rows exist.
     */
    private void export_feedbacks_array() {


        try {
            List<DbFeedback> dbfeedbacks = sinternaldao.getAllFeedbacks();
            PowerAlarm.feedbacktext.clear();
            if (dbfeedbacks.size() > 0) {
                for (int i = 0; i < dbfeedbacks.size(); i++) {
                    DbFeedback feedback = dbfeedbacks.get(i);
                    if (feedback.blob != null && feedback.blob.length > 0 && feedback.iv != null && feedback.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(feedback.iv);
                            blobDecrypt.setDataBase64(feedback.blob);
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "feedbacks");
                            if (decrypt != null) {
                                try {
                                    FeedbackText newfeedback = feedbackObject_to_FeedbackText(new JSONObject(new String(decrypt)), feedback.kdnr);
                                    PowerAlarm.feedbacktext.add(newfeedback);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(this.getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception dche) {
                                Log.e(this.getClass().getName(), "decryptBytes Error:" + dche.getMessage());
                            }
                        }
                    } else {
                        Log.e(this.getClass().getName(), "ignoriere, leer");
                    }
                }  // for i
                try {
                    Intent intent = new Intent("RELOAD_FEEDBACKS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch (Exception ie) {
                    Log.e(this.getClass().getName(), "broadcast export_feedbacks_array Error:" + ie.getMessage());
                    logError("broadcast export_feedbacks_array Error:" + String.valueOf(ie.getMessage()));
                }
            }  // if array > 0
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "export_feedbacks_array Error:" + e.getMessage());
            logError("export_feedbacks_array Error:" + String.valueOf(e.getMessage()));
        }
    }

    /**
     * The rebuilt groups carry the member device ids and public keys that br_messenger_message
     * later uses to encrypt outgoing messages.
     */
    private void export_messengergruppen_array() {
        try {
            List<DbMessengerGruppe> dbmessengergruppen = sinternaldao.getAllMessengerGruppen();
            PowerAlarm.messenger_gruppen.clear();
            if (dbmessengergruppen.size() > 0) {
                for (int i = 0; i < dbmessengergruppen.size(); i++) {
                    DbMessengerGruppe messengergruppe = dbmessengergruppen.get(i);
                    if (messengergruppe.blob != null && messengergruppe.blob.length > 0 && messengergruppe.iv != null && messengergruppe.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(messengergruppe.iv);
                            blobDecrypt.setDataBase64(messengergruppe.blob);
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "messenger_gruppen");
                            if (decrypt != null) {
                                try {
                                    MessengerGruppen new_messenger_gruppen = messengergruppeObject_to_MessengerGruppe(new JSONObject(new String(decrypt)), messengergruppe.kdnr);
                                    PowerAlarm.messenger_gruppen.add(new_messenger_gruppen);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(this.getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception dche) {
                                Log.e(this.getClass().getName(), "decryptBytes Error:" + dche.getMessage());
                            }
                        }
                    } else {
                        Log.e(this.getClass().getName(), "ignoriere, leer");
                    }
                }  // for i
                try {
                    Intent intent = new Intent("RELOAD_MESSENGER_GRUPPEN");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch (Exception ie) {
                    Log.e(this.getClass().getName(), "broadcast export_messengergruppen_array Error:" + ie.getMessage());
                    logError("broadcast export_messengergruppen_array Error:" + String.valueOf(ie.getMessage()));
                }
            }  // if array > 0
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "export_messengergruppen_array Error:" + e.getMessage());
            logError("export_messengergruppen_array Error:" + String.valueOf(e.getMessage()));
        }
    }

    /**
     * Rebuilds PowerAlarm.messenger_messages. RELOAD_MESSENGER_MESSAGES is sent only when rows
     * exist.
     */
    private void export_messengermessages_array() {
        try {
            List<DbMessengerMessage> dbmessengermessages = sinternaldao.getAllMessengerMessages();
            Log.d(this.getClass().getName(), "export_messengermessages_array size:" + dbmessengermessages.size());
            PowerAlarm.messenger_messages.clear();
            if (dbmessengermessages.size() > 0) {
                for (int i = 0; i < dbmessengermessages.size(); i++) {
                    DbMessengerMessage messengermessage = dbmessengermessages.get(i);
                    if (messengermessage.blob != null && messengermessage.blob.length > 0 && messengermessage.iv != null && messengermessage.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(messengermessage.iv);
                            blobDecrypt.setDataBase64(messengermessage.blob);
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "messengermessages");
                            if (decrypt != null) {
                                try {
                                    MessengerMessage new_messenger_message = messengermessageObject_to_MessengerMessage(new JSONObject(new String(decrypt)), messengermessage.kdnr);
                                    // Date and remote id come from the plain columns, so the
                                    // stored remoteid replaces the uid read from the JSON.
                                    new_messenger_message.set_unix_datum(messengermessage.date);
                                    new_messenger_message.set_remoteid(messengermessage.remoteid);
                                    PowerAlarm.messenger_messages.add(new_messenger_message);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(this.getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception dche) {
                                Log.e(this.getClass().getName(), "decryptBytes Error:" + dche.getMessage());
                            }
                        }
                    } else {
                        Log.e(this.getClass().getName(), "ignoriere, leer");
                    }
                }  // for i
                try {
                    Intent intent = new Intent("RELOAD_MESSENGER_MESSAGES");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch (Exception ie) {
                    Log.e(this.getClass().getName(), "broadcast export_messengermessages_array Error:" + ie.getMessage());
                    logError("broadcast export_messengermessages_array Error:" + String.valueOf(ie.getMessage()));
                }
            }  // if array > 0
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "export_messengermessages_array Error:" + e.getMessage());
            logError("export_messengermessages_array Error:" + String.valueOf(e.getMessage()));
        }
    }



    /**
     * Sorted by get_date_begin. RELOAD_TERMINE is sent even for an empty table, unlike most other
     * exports.
     */
    private void export_termine_array() {
        try {
            List<DbTermin> dbtermin = sinternaldao.getAllTermine();
            PowerAlarm.termine.clear();
            if (dbtermin.size() > 0) {
                for (int i = 0; i < dbtermin.size(); i++) {
                    DbTermin termin = dbtermin.get(i);
                    if (termin.blob != null && termin.blob.length > 0 && termin.iv != null && termin.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(termin.iv);
                            blobDecrypt.setDataBase64(termin.blob);
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "termine");
                            if (decrypt != null) {
                                try {
                                    TerminData new_termin = terminObject_to_TerminText(new JSONObject(new String(decrypt)), termin.kdnr);
                                    PowerAlarm.termine.add(new_termin);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(this.getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception dche) {
                                Log.e(this.getClass().getName(), "decryptBytes Error:" + dche.getMessage());
                            }
                        }
                    } else {
                        Log.e(this.getClass().getName(), "ignoriere, leer");
                    }
                }  // for i
                Collections.sort(PowerAlarm.termine, new Comparator<TerminData>() {
                    @Override
                    public int compare(TerminData termin1, TerminData termin2) {
                        return termin1.get_date_begin().compareTo(termin2.get_date_begin());
                    }
                });
            }
            try {
                Intent intent = new Intent("RELOAD_TERMINE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception ie) {
                Log.e(this.getClass().getName(), "broadcast export_termine_array Error:" + ie.getMessage());
                logError("broadcast export_termine_array Error:" + String.valueOf(ie.getMessage()));
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "export_termine_array Error:" + e.getMessage());
            logError("export_termine_array Error:" + String.valueOf(e.getMessage()));
        }
    }

    /**
     * Sorted by name. RELOAD_TERMINPFLEGE is sent even when the table is empty.
     */
    private void export_terminpflege_array() {
        try {
            List<DbTerminGruppe> dbtermingruppen = sinternaldao.getAllTerminGruppe();
            PowerAlarm.terminpflege.clear();
            if (dbtermingruppen.size() > 0) {
                for (int i = 0; i < dbtermingruppen.size(); i++) {
                    DbTerminGruppe termingruppe = dbtermingruppen.get(i);
                    if (termingruppe.blob != null && termingruppe.blob.length > 0 && termingruppe.iv != null && termingruppe.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(termingruppe.iv);
                            blobDecrypt.setDataBase64(termingruppe.blob);
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "terminpflege");
                            if (decrypt != null) {
                                try {
                                    TerminGruppe new_terminpflege = termingruppeObject_to_TerminGruppeText(new JSONObject(new String(decrypt)), termingruppe.kdnr);
                                    PowerAlarm.terminpflege.add(new_terminpflege);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Log.e(this.getClass().getName(), "cryptoData Error:" + e.getMessage());
                            } catch (Exception dche) {
                                Log.e(this.getClass().getName(), "decryptBytes Error:" + dche.getMessage());
                            }
                        }
                    } else {
                        Log.e(this.getClass().getName(), "ignoriere, leer");
                    }
                }  // for i
                Collections.sort(PowerAlarm.terminpflege, new Comparator<TerminGruppe>() {
                    @Override
                    public int compare(TerminGruppe t1, TerminGruppe t2) {
                        return t1.getName().compareTo(t2.getName());
                    }
                });
            }
            try {
                Intent intent = new Intent("RELOAD_TERMINPFLEGE");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception ie) {
                Log.e(this.getClass().getName(), "broadcast export_terminpflege_array Error:" + ie.getMessage());
                logError("broadcast export_terminpflege_array Error:" + String.valueOf(ie.getMessage()));
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "export_terminpflege_array Error:" + e.getMessage());
            logError("export_terminpflege_array Error:" + String.valueOf(e.getMessage()));
        }
    }


    /**
     * Copies only the keys that are present, so absent keys keep the KundenNr defaults.
     * get_feedback and trigger_alarm are only ever set to true. The fms status flags are read only
     * inside a present set_fms key, for statuses 1 to 4 and 6 to 9. A type mismatch ends the
     * copying and returns the partly filled object.
     */
    private KundenNr kundenObject_to_KundenNr(JSONObject kundennrobject) {
        KundenNr newkundennr = new KundenNr();
        try {
            if (kundennrobject.has("kdnr")) {
                newkundennr.setKDNR(kundennrobject.getString("kdnr"));
            }
            if (kundennrobject.has("text")) {
                newkundennr.setName(kundennrobject.getString("text"));
            }
            if (kundennrobject.has("limit_alarms_count")) {
                newkundennr.set_limit_alarms_count(kundennrobject.getInt("limit_alarms_count"));
            }
            if (kundennrobject.has("limit_alarms_days")) {
                newkundennr.set_limit_alarms_days(kundennrobject.getInt("limit_alarms_days"));
            }

            if (kundennrobject.has("get_feedback")) {
                if (kundennrobject.optBoolean("get_feedback")) {
                    newkundennr.set_get_feedback(true);
                }
            }
            if (kundennrobject.has("trigger_alarm")) {
                if (kundennrobject.optBoolean("trigger_alarm")) {
                    newkundennr.set_trigger_alarm(true);
                }
            }
            if (kundennrobject.has("set_status")) {
                if (kundennrobject.optBoolean("set_status")) {
                    newkundennr.set_set_status(true);
                } else {
                    newkundennr.set_set_status(false);
                }
            }
            if (kundennrobject.has("get_messenger")) {
                if (kundennrobject.optBoolean("get_messenger")) {
                    newkundennr.set_messenger(true);
                } else {
                    newkundennr.set_messenger(false);
                }
            }
            if (kundennrobject.has("current_status")) {
                newkundennr.set_current_status(kundennrobject.getInt("current_status"));
            }
            if (kundennrobject.has("get_status")) {
                if (kundennrobject.optBoolean("get_status")) {
                    newkundennr.set_get_status(true);
                } else {
                    newkundennr.set_get_status(false);
                }
            }

            if (kundennrobject.has("get_fms")) {
                if (kundennrobject.optBoolean("get_fms")) {
                    newkundennr.set_get_fms(true);
                } else {
                    newkundennr.set_get_fms(false);
                }
            }
            if (kundennrobject.has("set_fms")) {
                if (kundennrobject.optBoolean("set_fms")) {
                    newkundennr.set_set_fms(true);
                } else {
                    newkundennr.set_set_fms(false);
                }

                if (kundennrobject.has("set_fms_status_1")) {
                    if (kundennrobject.optBoolean("set_fms_status_1")) {
                        newkundennr.set_set_fms_status_1(true);
                    } else {
                        newkundennr.set_set_fms_status_1(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_2")) {
                    if (kundennrobject.optBoolean("set_fms_status_2")) {
                        newkundennr.set_set_fms_status_2(true);
                    } else {
                        newkundennr.set_set_fms_status_2(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_3")) {
                    if (kundennrobject.optBoolean("set_fms_status_3")) {
                        newkundennr.set_set_fms_status_3(true);
                    } else {
                        newkundennr.set_set_fms_status_3(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_4")) {
                    if (kundennrobject.optBoolean("set_fms_status_4")) {
                        newkundennr.set_set_fms_status_4(true);
                    } else {
                        newkundennr.set_set_fms_status_4(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_6")) {
                    if (kundennrobject.optBoolean("set_fms_status_6")) {
                        newkundennr.set_set_fms_status_6(true);
                    } else {
                        newkundennr.set_set_fms_status_6(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_7")) {
                    if (kundennrobject.optBoolean("set_fms_status_7")) {
                        newkundennr.set_set_fms_status_7(true);
                    } else {
                        newkundennr.set_set_fms_status_7(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_8")) {
                    if (kundennrobject.optBoolean("set_fms_status_8")) {
                        newkundennr.set_set_fms_status_8(true);
                    } else {
                        newkundennr.set_set_fms_status_8(false);
                    }
                }
                if (kundennrobject.has("set_fms_status_9")) {
                    if (kundennrobject.optBoolean("set_fms_status_9")) {
                        newkundennr.set_set_fms_status_9(true);
                    } else {
                        newkundennr.set_set_fms_status_9(false);
                    }
                }

            }  // if kundennrobject.has("set_fms")

            // layout holds a color and a visibility flag for each status from 0 to 9. A layout
            // value that is not an object throws, and the remaining keys are not read.
            if (kundennrobject.has("layout")) {
                JSONObject layout = kundennrobject.getJSONObject("layout");
                if (layout.has("color_status_0")) {
                    newkundennr.set_layout_color_status_0(layout.getString("color_status_0"));
                }
                if (layout.has("color_status_1")) {
                    newkundennr.set_layout_color_status_1(layout.getString("color_status_1"));
                }
                if (layout.has("color_status_2")) {
                    newkundennr.set_layout_color_status_2(layout.getString("color_status_2"));
                }
                if (layout.has("color_status_3")) {
                    newkundennr.set_layout_color_status_3(layout.getString("color_status_3"));
                }
                if (layout.has("color_status_4")) {
                    newkundennr.set_layout_color_status_4(layout.getString("color_status_4"));
                }
                if (layout.has("color_status_5")) {
                    newkundennr.set_layout_color_status_5(layout.getString("color_status_5"));
                }
                if (layout.has("color_status_6")) {
                    newkundennr.set_layout_color_status_6(layout.getString("color_status_6"));
                }
                if (layout.has("color_status_7")) {
                    newkundennr.set_layout_color_status_7(layout.getString("color_status_7"));
                }
                if (layout.has("color_status_8")) {
                    newkundennr.set_layout_color_status_8(layout.getString("color_status_8"));
                }
                if (layout.has("color_status_9")) {
                    newkundennr.set_layout_color_status_9(layout.getString("color_status_9"));
                }
                if (layout.has("show_status_0")) {
                    newkundennr.set_layout_show_status_0(layout.getBoolean("show_status_0"));
                }
                if (layout.has("show_status_1")) {
                    newkundennr.set_layout_show_status_1(layout.getBoolean("show_status_1"));
                }
                if (layout.has("show_status_2")) {
                    newkundennr.set_layout_show_status_2(layout.getBoolean("show_status_2"));
                }
                if (layout.has("show_status_3")) {
                    newkundennr.set_layout_show_status_3(layout.getBoolean("show_status_3"));
                }
                if (layout.has("show_status_4")) {
                    newkundennr.set_layout_show_status_4(layout.getBoolean("show_status_4"));
                }
                if (layout.has("show_status_5")) {
                    newkundennr.set_layout_show_status_5(layout.getBoolean("show_status_5"));
                }
                if (layout.has("show_status_6")) {
                    newkundennr.set_layout_show_status_6(layout.getBoolean("show_status_6"));
                }
                if (layout.has("show_status_7")) {
                    newkundennr.set_layout_show_status_7(layout.getBoolean("show_status_7"));
                }
                if (layout.has("show_status_8")) {
                    newkundennr.set_layout_show_status_8(layout.getBoolean("show_status_8"));
                }
                if (layout.has("show_status_9")) {
                    newkundennr.set_layout_show_status_9(layout.getBoolean("show_status_9"));
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "kundenObject_to_KundenNr Error:" + e.getMessage());
            logError("kundenObject_to_KundenNr Error:" + String.valueOf(e.getMessage()));
        }
        return newkundennr;
    }

    /**
     * The kdnr comes from the database row, not from the JSON.
     */
    private Statusdetails statusdetailsObject_to_StatusDetails(JSONObject status_details_object, String kdnr) {
        Statusdetails statusdetails = new Statusdetails();
        try {
            if (status_details_object.has("id")) {
                statusdetails.setId(status_details_object.getString("id"));
            }
            if (status_details_object.has("text")) {
                statusdetails.setName(status_details_object.getString("text"));
            }
            if (status_details_object.has("data")) {
                statusdetails.setData(status_details_object.getJSONArray("data"));
            }
            statusdetails.setKDNR(kdnr);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "statusdetailsObject_to_StatusDetails Error:" + e.getMessage());
            logError("statusdetailsObject_to_StatusDetails Error:" + String.valueOf(e.getMessage()));
        }
        return statusdetails;
    }


    /**
     * Builds a Status from id, status, name, zusatz, lat and lng, all read as strings, with the
     * kdnr taken from the caller.
     */
    private Status statusObject_to_Status(JSONObject status_detail_Object, String kdnr) {
        Status status = new Status();
        try {
            if (status_detail_Object.has("id")) {
                status.setId(status_detail_Object.getString("id"));
            }
            if (status_detail_Object.has("status")) {
                status.setStatus(status_detail_Object.getString("status"));
            }
            if (status_detail_Object.has("name")) {
                status.setName(status_detail_Object.getString("name"));
            }
            if (status_detail_Object.has("zusatz")) {
                status.setZusatz(status_detail_Object.getString("zusatz"));
            }
            if (status_detail_Object.has("lat")) {
                status.setLat(status_detail_Object.getString("lat"));
            }
            if (status_detail_Object.has("lng")) {
                status.setLng(status_detail_Object.getString("lng"));
            }
            status.setKDNR(kdnr);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "statusObject_to_Status Error:" + e.getMessage());
            logError("statusObject_to_Status Error:" + String.valueOf(e.getMessage()));
        }
        return status;
    }


    /**
     * Copies id, name and kuerzel when present and always sets the caller's kdnr.
     */
    private Gruppen gruppenObject_to_Gruppen(JSONObject gruppenObject, String kdnr) {
        Gruppen gruppen = new Gruppen();
        try {
            if (gruppenObject.has("id")) {
                gruppen.setId(gruppenObject.getString("id"));
            }
            if (gruppenObject.has("name")) {
                gruppen.setName(gruppenObject.getString("name"));
            }
            if (gruppenObject.has("kuerzel")) {
                gruppen.setKuerzel(gruppenObject.getString("kuerzel"));
            }
            gruppen.setKDNR(kdnr);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "gruppenObject_to_Gruppen Error:" + e.getMessage());
            logError("gruppenObject_to_Gruppen Error:" + String.valueOf(e.getMessage()));
        }
        return gruppen;
    }

    /**
     * Alarm texts built here always have the ignore-group-abbreviation flag set.
     */
    private Alarmtexte texteObject_to_Texte(JSONObject texteObject, String kdnr) {
        Alarmtexte texte = new Alarmtexte();
        try {
            if (texteObject.has("id")) {
                texte.setId(texteObject.getString("id"));
            }
            if (texteObject.has("nachricht")) {
                texte.setName(texteObject.getString("nachricht"));
            }
            if (texteObject.has("kuerzel")) {
                texte.setKuerzel(texteObject.getString("kuerzel"));
            }
            texte.setKDNR(kdnr);
            texte.set_ignore_gruppenkuerzel(true);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "texteObject_to_Texte Error:" + e.getMessage());
            logError("texteObject_to_Texte Error:" + String.valueOf(e.getMessage()));
        }
        return texte;
    }


	/**
	 * Each entry in texte becomes an Alarmtexte with the group's kdnr and the ignore flag set, the
	 * same fields texteObject_to_Texte copies.
	 */
	private TriggerGruppen triggergruppenObject_to_TriggerGruppen(JSONObject triggergruppenObject, String kdnr){
		TriggerGruppen TG = new TriggerGruppen();
		try{
			if(triggergruppenObject.has("id") == true)
				TG.setId(triggergruppenObject.getString("id"));
			if(triggergruppenObject.has("name") == true)
				TG.setName(triggergruppenObject.getString("name"));
			if(triggergruppenObject.has("kuerzel") == true)
				TG.setKuerzel(triggergruppenObject.getString("kuerzel"));
			TG.setKDNR(kdnr);

			if(triggergruppenObject.has("texte") == true){
				JSONArray _texte = triggergruppenObject.getJSONArray("texte");
				for(int e2=0; e2<_texte.length(); e2++){
					JSONObject _text = _texte.getJSONObject(e2);
					Alarmtexte _alarmtext = new Alarmtexte();
					if(_text.has("id") == true)
						_alarmtext.setId(_text.getString("id"));
					if(_text.has("nachricht") == true)
						_alarmtext.setName(_text.getString("nachricht"));
					if(_text.has("kuerzel") == true)
						_alarmtext.setKuerzel(_text.getString("kuerzel"));
					_alarmtext.setKDNR(kdnr);
					_alarmtext.set_ignore_gruppenkuerzel(true);
					TG._alarmtexte.add(_alarmtext);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "triggergruppenObject_to_TriggerGruppen Error:" + e.getMessage());
    		logError("triggergruppenObject_to_TriggerGruppen Error:" + e.getMessage());
		}
		return TG;
	}

	/**
	 * angefordert only switches the flag on; a false value leaves the default.
	 */
	private FmsGruppen fmsgruppenObject_to_FmsGruppe(JSONObject fmsgruppenObject){
		FmsGruppen FG = new FmsGruppen();
		try{
			if(fmsgruppenObject.has("id") == true)
				FG.setId(fmsgruppenObject.getString("id"));
			if(fmsgruppenObject.has("name") == true)
				FG.setName(fmsgruppenObject.getString("name"));
			if(fmsgruppenObject.has("fms") == true){
				JSONArray _fms = fmsgruppenObject.getJSONArray("fms");
				for(int e2=0; e2<_fms.length(); e2++){
					JSONObject _fm = _fms.getJSONObject(e2);
					Fms f_m = new Fms();
					if(_fm.has("id") == true)
						f_m.setId(_fm.getString("id"));
					if(_fm.has("status") == true)
						f_m.setStatus(_fm.getString("status"));
					if(_fm.has("kennung") == true)
						f_m.setKennung(_fm.getString("kennung"));
					if(_fm.has("bezeichnung") == true)
						f_m.setBezeichnung(_fm.getString("bezeichnung"));
					if(_fm.has("angefordert") == true){
						if(_fm.getBoolean("angefordert") == true)
							f_m.setAngefordert();
					}
					if(_fm.has("datum") == true)
						f_m.setDatum(_fm.getString("datum"));
					FG.set_fms(f_m);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "fmsgruppenObject_to_FmsGruppe Error:" + e.getMessage());
    		logError("fmsgruppenObject_to_FmsGruppe Error:" + e.getMessage());
		}
		return FG;
	}

	/**
	 * kdnr is set first, so it is in place even when set_from_json throws.
	 */
	private FeedbackText feedbackObject_to_FeedbackText(JSONObject feedbackObject, String kdnr){
		FeedbackText ft = new FeedbackText();
		try{
			ft.set_kdnr(kdnr);
			ft.set_from_json(feedbackObject);
		}catch(Exception e){
			Log.e(getClass().getName(), "feedbackObject_to_FeedbackText Error:" + e.getMessage());
    		logError("feedbackObject_to_FeedbackText Error:" + e.getMessage());
		}
		return ft;
	}

	/**
	 * Members without publickey keep the default value, which br_messenger_message then passes to
	 * the key decoder.
	 */
	private MessengerGruppen messengergruppeObject_to_MessengerGruppe(JSONObject messengergruppeObject, String kdnr){
		MessengerGruppen mg = new MessengerGruppen();
		try{
			mg.set_kdnr(kdnr);
			if(messengergruppeObject.has("id") == true)
				mg.set_id(messengergruppeObject.getString("id"));
			if(messengergruppeObject.has("name") == true)
				mg.set_name(messengergruppeObject.getString("name"));
			if(messengergruppeObject.has("members") == true){
				JSONArray _mitglieder = messengergruppeObject.getJSONArray("members");
				for(int e2=0; e2<_mitglieder.length(); e2++){
					JSONObject _mitgliedobject = _mitglieder.getJSONObject(e2);
					MessengerMember _mitglied = new MessengerMember();
					if(_mitgliedobject.has("name") == true)
						_mitglied.set_name(_mitgliedobject.optString("name"));
					if(_mitgliedobject.has("deviceid") == true)
						_mitglied.set_deviceid(_mitgliedobject.optString("deviceid"));
					if(_mitgliedobject.has("publickey") == true)
						_mitglied.set_publickey(_mitgliedobject.optString("publickey"));
					mg._members.add(_mitglied);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "messengergruppeObject_to_MessengerGruppe Error:" + e.getMessage());
    		logError("messengergruppeObject_to_MessengerGruppe Error:" + e.getMessage());
		}
		return mg;
	}

	/**
	 * uid maps to remoteid here; export_messengermessages_array replaces it afterwards with the
	 * stored column.
	 */
	private MessengerMessage messengermessageObject_to_MessengerMessage(JSONObject messengermessageObject, String kdnr){
		MessengerMessage mm = new MessengerMessage();
		try{
			mm.set_kdnr(kdnr);
			if(messengermessageObject.has("uid") == true)
				mm.set_remoteid(messengermessageObject.getString("uid"));
			if(messengermessageObject.has("gruppenid") == true)
				mm.set_gruppenid(messengermessageObject.getString("gruppenid"));
			if(messengermessageObject.has("text") == true)
				mm.set_text(messengermessageObject.getString("text"));
			if(messengermessageObject.has("sender") == true)
				mm.set_sender(messengermessageObject.getString("sender"));
			if(messengermessageObject.has("own") == true)
				mm.set_own(messengermessageObject.optBoolean("own"));
		}catch(Exception e){
			Log.e(getClass().getName(), "messengermessageObject_to_MessengerMessage Error:" + e.getMessage());
    		logError("messengermessageObject_to_MessengerMessage Error:" + e.getMessage());
		}
		return mm;
	}

	/**
	 * freigabe and the reminders are true only for the integer 1. Both gruppenid and gruppen_id
	 * set the group id, and gruppen_id is applied last, so it wins when both are present.
	 */
	private TerminData terminObject_to_TerminText(JSONObject termindobject, String kdnr){
		TerminData td = new TerminData();
		try{
			td.set_kdnr(kdnr);
			if(termindobject.has("id") == true)
				td.set_id(termindobject.getString("id"));
			if(termindobject.has("titel") == true)
				td.set_titel(termindobject.getString("titel"));
			if(termindobject.has("nachricht") == true)
				td.set_nachricht(termindobject.getString("nachricht"));
			if(termindobject.has("ort") == true)
				td.set_ort(termindobject.getString("ort"));
			if(termindobject.has("begindate") == true)
				td.set_begindate(termindobject.getString("begindate"));
			if(termindobject.has("enddate") == true)
				td.set_enddate(termindobject.getString("enddate"));
			if(termindobject.has("gruppen_bezeichnung") == true)
				td.set_gruppen_bezeichnung(termindobject.getString("gruppen_bezeichnung"));
			if(termindobject.has("gruppenid") == true)
				td.set_gruppen_id(termindobject.getString("gruppenid"));
			if(termindobject.has("typ") == true)
				td.set_typ(termindobject.getString("typ"));
			if(termindobject.has("freigabe") == true){
				if(termindobject.getInt("freigabe") == 1)
					td.set_freigabe(true);
				else
					td.set_freigabe(false);
			}
			if(termindobject.has("feedback") == true)
				td.set_feedback(termindobject.getInt("feedback"));
			if(termindobject.has("feedback_own") == true){
				td.set_feedback_own(termindobject.getInt("feedback_own"));
			}
			if(termindobject.has("feedback_config") == true)
				td.set_feedback_config(termindobject.getJSONObject("feedback_config"));
			if(termindobject.has("feedback_results") == true)
				td.set_feedback_results(termindobject.getJSONArray("feedback_results"));
			if(termindobject.has("reminder_1h") == true){
				if(termindobject.getInt("reminder_1h") == 1)
					td.set_reminder_1h(true);
				else
					td.set_reminder_1h(false);
			}
			if(termindobject.has("reminder_24h") == true){
				if(termindobject.getInt("reminder_24h") == 1)
					td.set_reminder_24h(true);
				else
					td.set_reminder_24h(false);
			}
			if(termindobject.has("reminder_48h") == true){
				if(termindobject.getInt("reminder_48h") == 1)
					td.set_reminder_48h(true);
				else
					td.set_reminder_48h(false);
			}
			if(termindobject.has("gruppen_id") == true)
				td.set_gruppen_id(termindobject.getString("gruppen_id"));
			if(termindobject.has("freigabe_days") == true)
				td.set_freigabe_days(termindobject.getInt("freigabe_days"));
		}catch(Exception e){
			Log.e(getClass().getName(), "terminObject_to_TerminText Error:" + e.getMessage());
    		logError("terminObject_to_TerminText Error:" + e.getMessage());
		}
		return td;
	}

	private TerminGruppe termingruppeObject_to_TerminGruppeText(JSONObject gruppenobject, String kdnr){
		TerminGruppe tg = new TerminGruppe();
		try{
			tg.setKDNR(kdnr);
			if(gruppenobject.has("id") == true)
				tg.setId(gruppenobject.getString("id"));
			if(gruppenobject.has("name") == true)
				tg.setName(gruppenobject.getString("name"));
		}catch(Exception e){
			Log.e(getClass().getName(), "termingruppeObject_to_TerminGruppeText Error:" + e.getMessage());
    		logError("termingruppeObject_to_TerminGruppeText Error:" + e.getMessage());
		}
		return tg;
	}

	/**
	 * text is read with getString and is required. When it is missing, the exception ends the
	 * mapping, and contacts, files and feedback groups are not added. Status counts are read only
	 * when feedback is true.
	 */
	private Events alarmObject_to_Event(JSONObject alarmObject){
		Events evt = new Events();
		try{
			if(alarmObject.has("datum") == true)
				evt.setDatum(alarmObject.getString("datum"));
			if(alarmObject.has("gruppe") == true)
				evt.setKuerzel(alarmObject.getString("gruppe"));
			if(alarmObject.has("id") == true)
				evt.setId(alarmObject.getString("id"));
			if(alarmObject.has("uid") == true)
				evt.setUid(alarmObject.getString("uid"));
			if(alarmObject.has("kdnr") == true)
				evt.setKDNR(alarmObject.getString("kdnr"));
			if(alarmObject.has("versender") == true)
				evt.setVersender(alarmObject.getString("versender"));
			if(alarmObject.has("lat") == true)
				evt.setLat(alarmObject.getString("lat"));
			if(alarmObject.has("lng") == true)
				evt.setLng(alarmObject.getString("lng"));
			if(alarmObject.has("land") == true)
				evt.setLand(alarmObject.getString("land"));
			if(alarmObject.has("plz") == true)
				evt.setPLZ(alarmObject.getString("plz"));
			if(alarmObject.has("ort") == true)
				evt.setOrt(alarmObject.getString("ort"));
			if(alarmObject.has("strasse") == true)
				evt.setStrasse(alarmObject.getString("strasse"));
			if(alarmObject.has("hsnr") == true)
				evt.setHsNr(alarmObject.getString("hsnr"));
			if(alarmObject.has("zusatz") == true)
				evt.setZusatz(alarmObject.getString("zusatz"));
			if(alarmObject.has("stichwort") == true)
				evt.setStichwort(alarmObject.getString("stichwort"));
			if(alarmObject.has("schlagwort") == true)
				evt.setSchlagwort(alarmObject.getString("schlagwort"));
			if(alarmObject.has("send_feedback") == true)
				evt.set_send_Feedback(alarmObject.getBoolean("send_feedback"));
			// optBoolean gives false for a missing or non-boolean feedback key, which hides the
			// feedback view.
			if(alarmObject.optBoolean("feedback") == true){
				evt.set_show_Feedback(true);
				if(alarmObject.has("status_ja") == true)
					evt.setStatusJa(alarmObject.getInt("status_ja"));
				if(alarmObject.has("status_nein") == true)
					evt.setStatusNein(alarmObject.getInt("status_nein"));
				if(alarmObject.has("status_unbekannt") == true)
					evt.setStatusUnbekannt(alarmObject.getInt("status_unbekannt"));
				if(alarmObject.has("ignore_unbekannt") == true)
					evt.setIgnoreUnbekannt(alarmObject.getBoolean("ignore_unbekannt"));
			}else
				evt.set_show_Feedback(false);
			evt.setText(alarmObject.getString("text"));

			if(alarmObject.has("kontakte") == true){
				JSONArray a2 = alarmObject.getJSONArray("kontakte");
				for(int i2=0; i2<a2.length(); i2++){
					JSONObject k1 = a2.getJSONObject(i2);
					Kontakte k = new Kontakte();
					if(k1.has("name") == true)
						k.setName(k1.getString("name"));
					if(k1.has("kontaktid") == true)
						k.setId(k1.getInt("kontaktid"));
					// Empty zusatz, delivery and feedback strings are not passed on, so the
					// contact keeps its defaults.
					if(k1.has("zusatz") == true)
						if(k1.getString("zusatz").length() > 0)
							k.setZusatz(k1.getString("zusatz"));
					if(k1.has("delivery") == true)
						if(k1.getString("delivery").length() > 0)
							k.setDelivery(k1.getString("delivery"));
					if(k1.has("feedback") == true)
						if(k1.getString("feedback").length() > 0)
							k.setFeedback(k1.getString("feedback"));
					if(k1.has("feedback_group_yes") == true)
						k.set_FeedBack_Group_Yes();
					if(k1.has("feedback_group_no") == true)
						k.set_FeedBack_Group_No();
					if(k1.has("feedback_group_unknown") == true)
						k.set_FeedBack_Group_Unknown();
					if(k1.has("feedback_group_id") == true)
						k.set_FeedBack_Group_Id(k1.getInt("feedback_group_id"));
					evt.kontakte.add(k);
				}
			}

			if(alarmObject.has("files") == true){
				JSONArray a4 = alarmObject.getJSONArray("files");
				for(int i4=0; i4<a4.length(); i4++){
					JSONObject k1 = a4.getJSONObject(i4);
					Files fil = new Files();
					// id, uid, name and ext are all required for each file entry.
					fil.setId(k1.getString("id"));
					fil.setUid(k1.getString("uid"));
					fil.setName(k1.getString("name"));
					fil.setExtension(k1.getString("ext"));
					evt.files.add(fil);
				}
			}

			if(alarmObject.has("feedbacks") == true){
				JSONArray a3 = alarmObject.getJSONArray("feedbacks");
				for(int i3=0; i3<a3.length(); i3++){
					JSONObject f1 = a3.getJSONObject(i3);
					Feedbacks fb = new Feedbacks();
					if(f1.has("text") == true)
						fb.set_name(f1.getString("text"));
					if(f1.has("data") == true){
						JSONArray a4 = f1.getJSONArray("data");
						for(int i4=0; i4<a4.length(); i4++){
							JSONObject f2 = a4.getJSONObject(i4);
							FeedbackData fd = new FeedbackData();
							if(f2.has("id") == true)
								fd.set_id(f2.getInt("id"));
							if(f2.has("text") == true)
								fd.set_bezeichnung(f2.getString("text"));
							if(f2.has("color") == true)
								fd.set_color(f2.getString("color"));
							if(f2.has("count") == true)
								fd.set_count(f2.getInt("count"));
							if(f2.has("kontaktids") == true){
								JSONArray k2 = f2.getJSONArray("kontaktids");
								for(int i5=0; i5<k2.length(); i5++){
									fd.set_kontaktid(k2.getInt(i5));
								}
							}
							fb._feedbackdata.add(fd);
						}
					}
					// Percentages are computed once all data entries of the group have been added.
					fb.calculate_prozent();
					evt.feedbacks.add(fb);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "JSONObject alarmObject_to_Event Error:" + e.getMessage());
    		logError("JSONObject alarmObject_to_Event Error:" + e.getMessage());
		}
		return evt;
	}

	/**
	 * Upserts the lastupdate for one kdnr and type. updateDataUpdates is tried first and, when it
	 * reports no changed row, a new row is inserted. These rows are what
	 * get_json_lastupdates_object sends to the backend.
	 */
	private void setDataUpdate(String kdnr, String type, String lastupdate){
		try{
			List<DbDataUpdate> dblistedu = sinternaldao.getAllDataUpdates();
			JSONArray dataarray = new JSONArray();
			if(dblistedu.size() > 0){
				for(int i=0; i<dblistedu.size(); i++){
					DbDataUpdate _datedu = dblistedu.get(i);
					JSONObject dateobject = new JSONObject();
					dateobject.put("kdnr", _datedu.kdnr);
					dateobject.put("lastupdate", _datedu.lastupdate);
					dateobject.put("type", _datedu.type);
					dataarray.put(dateobject);
				}
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "setDataUpdate Error:" + e.getMessage());
    		logError("setDataUpdate Error:" + e.getMessage());
		}

		long id = 0L;
		try{
			int update = 0;
			update = sinternaldao.updateDataUpdates(kdnr, type, lastupdate);
			if(update == 0){
				DbDataUpdate _dateupdate = new DbDataUpdate();
				_dateupdate.kdnr = kdnr;
				_dateupdate.lastupdate = lastupdate;
				_dateupdate.type = type;

				id = sinternaldao.insertDataUpdates(_dateupdate);
			}
		}catch(Exception e2){
			Log.e(getClass().getName(), "setDataUpdate:" + e2.getMessage());
    		logError("setDataUpdate Error:" + e2.getMessage());
		}
	}

	/**
	 * Returns the first stored value, or the empty string when none exists. import_termine_db and
	 * import_terminpflege_db instead let the last stored row decide.
	 */
	private String getLastUpdate_DataUpdate(String kdnr, String type){
		String lastupdate = "";
		try{
			List<DbDataUpdate> listedu = sinternaldao.getDataUpdates(kdnr, type);
			if(listedu.size() > 0){
				DbDataUpdate dblistedu = listedu.get(0);
				lastupdate = dblistedu.lastupdate;
				Log.d(getClass().getName(), "lastupdate:" + lastupdate);
			}
		}catch(Exception e){
			Log.e(getClass().getName(), "getLastUpdate_DataUpdate:" + e.getMessage());
		}
		return lastupdate;
	}

}

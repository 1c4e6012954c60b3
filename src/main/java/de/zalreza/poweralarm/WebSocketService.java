/*
 * Keeps a WebSocket connection open in the background to one of two fixed servers, and switches
 * between them when the connection is down. onCreate registers three local broadcast receivers. It
 * then uses a worker thread to set the server addresses, start a timer that calls check_connection
 * every five seconds, and make the first connection attempt. Every outgoing message is one JSON
 * envelope holding a device description, an actions array, and the stored update and event records
 * read through BackendService.sinternaldao. Incoming messages and connection state changes go out
 * as local broadcasts, and errors are handed to ErrorLoggingService.
 */
package de.zalreza.poweralarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.InternalDao;

import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketService extends Service {


    /**
     * Set by connectWebSocket and cleared in onClose. A null value is what allows check_connection
     * to start a new attempt, and it makes send_action drop its message.
     */
    private WebSocketClient mWebSocketClient;
    /**
     * Server that the next connectWebSocket call dials. It starts as serverURI1, and
     * check_connection flips it between the two addresses while disconnected.
     */
    private URI currentURI;



    private URI serverURI1;
    private URI serverURI2;
    /**
     * Set true in onOpen and false in onClose and onError. The timer reads it to choose between
     * the ALIVE and OFFLINE broadcasts.
     */
    private boolean is_connected = false;
    /**
     * Driven by the ONLINE and OFFLINE local broadcasts. While false, check_connection still
     * reports offline but neither switches servers nor reconnects. It starts true, so timer ticks
     * can retry before any connectivity broadcast arrives.
     */
    private boolean is_connectivity_online = true;

    /**
     * Milliseconds, passed to the WebSocketClient constructor as its connect timeout.
     */
    private final Integer connect_timeout = 2000;
    /**
     * Milliseconds, converted to whole seconds in onOpen, so 3000 becomes a 3-second
     * lost-connection timeout.
     */
    private final Integer lostconnect_timeout = 3000;


    /**
     * Reset in onCreate and set true by the first message received.
     */
    private boolean initial_data_from_backend_received = false;

    /**
     * Counts closes since the last successful open. onError forwards to ErrorLoggingService only
     * while it is at most 3, so after the fourth close in a row, errors are logged only locally
     * until an open resets it.
     */
    private int connect_counter = 0;
    /**
     * Static, so it outlives a single service instance. onDestroy cancels it and sets it to null
     * so that the next onCreate builds a new one.
     */
    private static Timer timer ;


    /**
     * Runs on the timer thread. Example: while disconnected with currentURI at serverURI1 and
     * connectivity online, one tick switches to serverURI2 and, if no client exists, dials it. The
     * next tick after a failure switches back, so attempts alternate between the two servers.
     */
    private void check_connection() {
        try {

            if (this.is_connected) {
                Intent broadcastIntent = new Intent("de.zalreza.poweralarm.WEBSOCKET_ALIVE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
            } else {
                Intent broadcastIntent = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                // Without connectivity, the server is neither switched nor dialed; only the
                // offline broadcast goes out.
                if (this.is_connectivity_online) {
                    // Zwischen den beiden Servern wechseln
                    if (this.currentURI.equals(this.serverURI2)) {
                        this.currentURI = this.serverURI1;
                    } else if (this.currentURI.equals(this.serverURI1)) {
                        this.currentURI = this.serverURI2;
                    }
                    // A client that has errored but not yet reached onClose is still non-null, so
                    // no second connection is started next to it.
                    if (this.mWebSocketClient == null) {
                        connectWebSocket();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "check_connection Error:" + e.getMessage());
            logError("check_connection Error:" + e.getMessage());
        }
    }

    /**
     * Called by br_send_action. Wraps one action in the same envelope that onOpen sends, with an
     * empty actions array when the argument is null. Without a client, the message is dropped and
     * only logged locally.
     */
    public void send_action(JSONObject action_json_object) {
        if (this.mWebSocketClient!=null) {
            JSONObject json_device_object = get_json_device_object();
            JSONObject json_object = new JSONObject();
            JSONArray json_array_actions = new JSONArray();
            try {
                if (action_json_object != null) {
                    json_array_actions.put(action_json_object);
                }
                json_object.putOpt("device", json_device_object);
                json_object.putOpt("actions", json_array_actions);
                json_object.putOpt("lastupdates", get_json_lastupdates_object());
                json_object.putOpt("lastevents", get_json_lastevents_object());

            } catch (Exception e) {
                Log.e(getClass().getName(), "send_action Error:" + e.getMessage());
                logError("send_action Error:" + e.getMessage());
            }
            String json_object_serialized = json_object.toString();

            // Sends regardless of is_connected, which is not checked here.
            mWebSocketClient.send(json_object_serialized);
        }else{
            Log.e(getClass().getName(), "mWebSocketClient ==null");
        }


    }

    /**
     * Builds the device description sent with every message from Build fields, app identifiers
     * from PowerAlarm and the key from getPublickey. The "pv" field is a fixed number.
     */
    private JSONObject get_json_device_object() {
        String _device = Build.DEVICE;
        String _manufacturer = Build.MANUFACTURER;
        String _version = Build.VERSION.RELEASE;
        Integer _sdk_int = Build.VERSION.SDK_INT;
        String _token = PowerAlarm.getDeviceToken(getBaseContext());
        String _uid = PowerAlarm.getUID(getBaseContext());
        String _appversion = PowerAlarm.getVersionCode(getBaseContext());
        String _appname = PowerAlarm.getVersionName(getBaseContext());

        String _publickey = getPublickey();


        JSONObject json_object = new JSONObject();
        try {
            json_object.put("uid", _uid);
            json_object.put("publickey", _publickey);
            json_object.put("token", _token);
            json_object.put("appversion", _appversion);
            json_object.put("appname", _appname);
            json_object.put("version", _version);
            json_object.put("manufacturer", _manufacturer);
            json_object.put("model", _device);
            json_object.put("name", "android");
            json_object.put("platform", "android");
            json_object.put("sdk_int", _sdk_int);
            json_object.put("pv", 4);
            json_object.put("name", "huawei");
            json_object.put("platform", "huawei");

        } catch (Exception e) {
            Log.e(getClass().getName(), "get_json_device_object Error:" + e.getMessage());
            logError("get_json_device_object Error:" + e.getMessage());
        }
        return json_object;
    }

    /**
     * Turns each stored DbDataUpdate row into an object with kdnr, lastupdate and type. An empty
     * table gives an empty array, and a failing DAO call gives an empty or partial one, so the
     * envelope is still built.
     */
    private JSONArray get_json_lastupdates_object() {
        JSONArray json_array_users = new JSONArray();
        try {
            List<DbDataUpdate> multiple_DbDataUpdate_from_dbComApp = BackendService.sinternaldao.getAllDataUpdates();
            if (multiple_DbDataUpdate_from_dbComApp.size() > 0) {
                for (int v = 0; v < multiple_DbDataUpdate_from_dbComApp.size(); v++) {
                    DbDataUpdate singleDbCommApp = multiple_DbDataUpdate_from_dbComApp.get(v);
                    JSONObject json_object_user = new JSONObject();
                    json_object_user.put("kdnr", singleDbCommApp.kdnr);
                    json_object_user.put("lastupdate", singleDbCommApp.lastupdate);
                    json_object_user.put("type", singleDbCommApp.type);
                    json_array_users.put(json_object_user);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "get_json_lastupdates_object Error:" + e.getMessage());
            logError("get_json_lastupdates_object Error:" + e.getMessage());
        }

        return json_array_users;
    }


    /**
     * Same pattern for the last-event rows, which also carry uid and datum. Failures produce an
     * empty or partial array rather than an exception.
     */
    private JSONArray get_json_lastevents_object() {
        JSONArray json_array_lastevents = new JSONArray();


        try {
            List<InternalDao.LastEventsIndex> multiple_DbLastEvents_from_dbComApp = BackendService.sinternaldao.getLastUpdateEvents();
            if (multiple_DbLastEvents_from_dbComApp.size() > 0) {

                //geht alle Events User durch
                for (int v = 0; v < multiple_DbLastEvents_from_dbComApp.size(); v++) {
                    InternalDao.LastEventsIndex singleDbDbLastEvents = multiple_DbLastEvents_from_dbComApp.get(v);

                    JSONObject json_object_lastevents = new JSONObject();
                    json_object_lastevents.put("kdnr", singleDbDbLastEvents.kdnr);
                    json_object_lastevents.put("uid", singleDbDbLastEvents.uid);
                    json_object_lastevents.put("lastupdate", singleDbDbLastEvents.lastupdate);
                    json_object_lastevents.put("datum", singleDbDbLastEvents.datum);
                    json_array_lastevents.put(json_object_lastevents);
                }
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), "get_json_lastevents_object Error:" + e.getMessage());
            logError("get_json_lastevents_object Error:" + e.getMessage());
        }

        return json_array_lastevents;
    }


    /**
     * Reads the key through CryptoClass. On any exception the empty string stays and is sent as
     * the publickey field, and the error is logged only locally.
     */
    private String getPublickey() {
        String _publickey = "";
        try {

            CryptoClass cc = new CryptoClass(this);
            _publickey = cc.getRemotePublicKeyBase64();

        } catch (Exception e) {
            Log.e(getClass().getName(), "getPublickey Error: " + e.getMessage(), e);
        }
        return _publickey;

    }


    @Override
    public IBinder onBind(Intent intent) {
        // This service does not support binding
        return null;
    }


    @Override
    public void onCreate() {
        Log.d(getClass().getName(), "onCreate");
        // Receivers are registered before connecting, so connectivity changes and send requests
        // are heard from the start.
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_online, new IntentFilter("de.zalreza.poweralarm.ONLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_connectivity_offline, new IntentFilter("de.zalreza.poweralarm.OFFLINE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(br_send_action, new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_SENDACTION"));

        //now connect
        int processor_count = Runtime.getRuntime().availableProcessors();
        // Core and maximum size are both twice the processor count, with an unbounded queue. Only
        // one task is submitted, which keeps URI parsing and the first connect off the calling
        // thread.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(processor_count * 2, processor_count * 2,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.execute(new Runnable() {
            public void run() {
                Log.d(getClass().getName(), "executor.execute..");
                try {
                    serverURI1 = new URI("wss://app.notify-host.example:8080");
                    serverURI2 = new URI("wss://app2.notify-host.example:8080");
                } catch (Exception e) {
                    Log.e(getClass().getName(), "onStartCommand Error:" + e.getMessage());
                }
                initial_data_from_backend_received = false;
                // Always starts with the first server. If URI parsing failed, this is null.
                currentURI = serverURI1;
                // A timer left by an earlier instance is reused instead of replaced.
                if (timer==null) {
                    timer = new Timer();
                }
                // First tick after 10000 ms, then every 5000 ms at a fixed rate.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        check_connection();
                    }
                }, 10000, 5000);
                //try connectWebSocket
                if (mWebSocketClient == null) {
                    // The first attempt happens here at once, without waiting for the first tick.
                    connectWebSocket();
                }
            }
        });

    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it, so the
     * connection only comes back when something starts the service again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getName(), "onStartCommand");
        return START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {
        // The offline broadcast below sits in its own try, so it still goes out if this cleanup
        // throws.
        try {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_offline);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_connectivity_online);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br_send_action);
            if (timer!=null) {
                timer.cancel();
                timer = null;
            }
            if (mWebSocketClient!=null) {
                // Closing leads to onClose, which clears the client and sends its own offline
                // broadcast.
                mWebSocketClient.close();
            }


        } catch (Exception e) {
            Log.e(getClass().getName(), "onDestroy Error:" + e.getMessage());
            logError("onDestroy Error:" + e.getMessage());
        }
        try {
            Intent broadcastIntent = new Intent(WebsocketBroadcastReceiver.ACTION_WEBSOCKET_OFFLINE);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            Log.e(getClass().getName(), "onDestroy broadcast Error:" + e.getMessage());
            logError("onDestroy broadcast Error:" + e.getMessage());
        }


        super.onDestroy();

    }

    /**
     * Passes the error text and this class name to ErrorLoggingService through startService with
     * action ACTION_INSERT_DATA. A failure here is only logged locally, so error reporting never
     * throws into its callers.
     */
    private void logError(String s) {
        try {
            Intent i = new Intent(getBaseContext(), ErrorLoggingService.class);
            i.setAction("ACTION_INSERT_DATA");
            i.putExtra("DATA_INSERT_DATA", s);
            i.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(i);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(getClass().getName(), e.getMessage());
            }
        }
    }

    //Diese Methode herstellt eine Verbindung zu einem WebSocket-Server
    private void connectWebSocket() {
        try {

            // Creates the client for currentURI with the RFC 6455 draft, no extra headers and
            // connect_timeout. Its callbacks run on the library's threads and write the fields
            // that the timer and send_action read.
            mWebSocketClient = new WebSocketClient(this.currentURI, new Draft_6455(), null, connect_timeout) {
                /**
                 * Wird gerufen, wenn die Verbindung geoffnet ist
                 * @param handshakedata
                 */
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d(getClass().getName(), "onOpen");
                    // After the socket opens, a missing pong for lostconnect_timeout milliseconds
                    // counts as a lost connection, which ends in onClose and a retry by the timer.
                    mWebSocketClient.setConnectionLostTimeout(lostconnect_timeout / 1000);
                    is_connected = true;
                    // Reset so that onError forwards errors again after a successful open.
                    connect_counter = 0;

                    //imp: Jedesmal Bei Open muss der Server eine Liste von aktuellen Befehlen schicken:
                    JSONObject json_device_object = get_json_device_object();
                    // Same envelope as send_action, with a single get_data action.
                    JSONObject json_object = new JSONObject();
                    try {
                        JSONArray json_array_actions = new JSONArray();
                        JSONObject json_object_action = new JSONObject();
                        json_object_action.put("action", "get_data");
                        json_array_actions.put(json_object_action);
                        json_object.putOpt("device", json_device_object);
                        json_object.putOpt("actions", json_array_actions);
                        json_object.putOpt("lastupdates", get_json_lastupdates_object());
                        json_object.putOpt("lastevents", get_json_lastevents_object());
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "connectWebSocket OnOpen Error:" + e.getMessage());
                        logError("connectWebSocket OnOpen Error:" + e.getMessage());
                    }
                    // Topic Befehl senden
                    String json_object_serialized = json_object.toString();
                    mWebSocketClient.send(json_object_serialized);

                }

                /**
                 * Wird gerufen, wenn eine Nachricht von Server empfangen wird
                 * @param message
                 */
                @Override
                public void onMessage(String message) {
                    Log.d(getClass().getName(), "onMessage:" + message);
                    if (!initial_data_from_backend_received) {
                        initial_data_from_backend_received = true;
                    }
                    try {
                        // Every received message also acts as a liveness signal, because ONLINE is
                        // broadcast before the text is passed on.
                        Intent broadcastIntent = new Intent(WebsocketBroadcastReceiver.ACTION_WEBSOCKET_ONLINE);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "onMessage broadcast Error:" + e.getMessage());
                        logError("onMessage broadcast Error:" + e.getMessage());
                    }
                    ///daten aus Message in die lokale Datenbank speichern
                    try {
                        // The raw message text is handed over unparsed in DATA_JSON; this service
                        // does not store it itself.
                        Intent broadcastIntent = new Intent("de.zalreza.poweralarm.ACTION_IMPORT_RESPONSE_DATA");
                        broadcastIntent.putExtra("DATA_JSON", message);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "onMessage broadcast Error:" + e.getMessage());
                        logError("onMessage broadcast Error:" + e.getMessage());
                    }

                }

                /**
                 * Wird aufgerufen, wenn die Verbindung geschlossen wird
                 * @param code
                 * @param reason
                 * @param remote
                 */
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e(getClass().getName(), "onClose:" + code + " " + reason + " remote:" + remote);
                    is_connected = false;
                    // Clearing the client lets the next timer tick switch the server and call
                    // connectWebSocket.
                    mWebSocketClient = null;
                    connect_counter += 1;

                    try {
                        Intent broadcastIntent = new Intent(WebsocketBroadcastReceiver.ACTION_WEBSOCKET_OFFLINE);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "onClose broadcast Error:" + e.getMessage());
                        logError("onClose broadcast Error:" + e.getMessage());
                    }

                }

                /**
                 * wird aufgerufen,wenn einen Fehler auftritt
                 * @param ex
                 */
                @Override
                public void onError(Exception ex) {
                    Log.e(getClass().getName(), "onError:" + ex.getMessage());
                    // The client is not cleared here, so a reconnect waits until onClose has run.
                    is_connected = false;
                    if (ex.getMessage() != null) {
                        if (connect_counter <= 3) {
                            logError("onError:" + ex.getMessage());
                        }
                    }
                }

                @Override
                public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
                    onClosing(code,reason,remote);
                    Log.e(getClass().getName(), "onWebsocketClosing");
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
                // connect returns at once and connects on the library's own thread; the outcome
                // arrives through onOpen, onError or onClose.
                mWebSocketClient.connect();
            } catch (Exception e) {
                Log.e(getClass().getName(), "nach  mWebSocketClient.connectBlocking Exception:" + e.getMessage());
                logError("nach  mWebSocketClient.connectBlocking Exception:" + e.getMessage());
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "connectWebSocket Exception:" + e.getMessage());
            logError("connectWebSocket Exception:" + e.getMessage());
        }
    }

    /**
     * The connectivity receivers only set is_connectivity_online; they neither open nor close the
     * socket.
     */
    private BroadcastReceiver br_connectivity_online = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "ConnectivityBroadcastReceiver online");

            is_connectivity_online = true;
        }
    };
    private BroadcastReceiver br_connectivity_offline = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "ConnectivityBroadcastReceiver offline");

            is_connectivity_online = false;
        }
    };
    /**
     * Expects the action as a JSON string in PARAMETER_ACTION. A missing extra is ignored, and
     * malformed JSON is logged locally and not sent.
     */
    private BroadcastReceiver br_send_action = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "BroadcastReceiver action");
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_ACTION")) {
                String message = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_ACTION");
                JSONObject action_json_object = null;
                try {
                    action_json_object = new JSONObject(message);
                    send_action(action_json_object);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "JSON send Error:" + e.getMessage());
                }
            }
        }
    };
}

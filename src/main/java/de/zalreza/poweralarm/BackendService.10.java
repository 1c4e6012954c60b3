package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.DbEventFile;
import de.zalreza.poweralarm.dao.ErrorDatabase;
import de.zalreza.poweralarm.dao.InternalDao;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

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
 */
public class BackendService extends Service {

    private URI serverURI1,serverURI2,currentURI;

    private CryptoClass crypto=null;
    private boolean crypto_available=false;

    private  boolean is_websocket_online=false;

    private WebSocketClient mWebSocketClient=null;
    private boolean is_connectivity_online=true;
    private final Integer connect_timeout=2000;
    private final Integer lostconnect_timeout=3000;

    private boolean is_bound=false;
    private int connect_counter=0;
    public static InternalDao sinternaldao;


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
                    // The file name is "<uid>.<ext>". For example, uid "a1" and ext "pdf" give
                    // "a1.pdf". An empty ext gives "a1.", and a repeated uid overwrites the
                    // earlier file.
                    String save_filename = String.format("%s.%s", file_uid, ext);
                    byte[] asbyte = null;

                    // entries without data are skipped entirely, without a broadcast
                    if (!base64.contentEquals("")) {
                        asbyte = Base64.decode(base64, Base64.DEFAULT);
                        // With crypto available, the decoded bytes are both encrypted into the
                        // database row and written in plain form to a private file. Without
                        // crypto, only the file is written.
                        if (crypto_available) {
                            try {
                                cryptoData ret = crypto.encryptBytesLocalDb(asbyte);
                                // dataAsBytes and ivAsBytes are declared outside the loop. If
                                // encryption throws, the row is still inserted with the previous
                                // entry's values, or with null for the first entry.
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
                                sinternaldao.insertEventFiles(eventFile);
                            } catch(Exception e){
                                Log.e(getClass().getName(),"insertEventFiles Error:"+e.getMessage());
                                logError("insertEventFiles Error:"+e.getMessage());
                            }
                            // The receivers of the broadcast below can find the file already
                            // written, because the write happens first on this same thread.
                            save_file(save_filename, asbyte);
                        } else {
                            save_file(save_filename, asbyte);
                        }
                        try {
                            // One broadcast is sent per file that carried data, even when saving
                            // or inserting it failed.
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

    private boolean save_file(String filename, byte [] save_file) {
        FileOutputStream fos = null;
        try {
        // MODE_PRIVATE truncates any existing file with this name. If write throws, fos is not
        // closed.
        fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(save_file, 0, save_file.length);
        fos.close();
        }catch (Exception e){
            Log.e(getClass().getName(),"save_file Error:"+e.getMessage());
            logError("save_file Error:"+e.getMessage());

        }

        // The method returns true even after a failed write, so callers cannot tell the outcome
        // from the result.
        return true;
    }

    private void import_uid(Context context,JSONObject jsonRootObject) {

        try {
            if (jsonRootObject.has("device")) {
                JSONArray filesArray = jsonRootObject.getJSONArray("device");

                for (int i = 0; i < filesArray.length(); i++) {
                    JSONObject file_json = filesArray.getJSONObject(i);
                    String temp_uid = file_json.optString("uid");
                    // Only uids longer than 5 characters are stored. With several entries, the
                    // last accepted one wins because each call overwrites "device_uid".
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
    private void check_triggeralarm_response(Context context,JSONObject jsonRootObject) {

        try {
            // A missing "triggeralarm" key throws here and only gets logged.
            JSONObject  ta_json= jsonRootObject.getJSONObject("triggeralarm");
            boolean success = false;
            // A response with no "success" flag is treated as success, but only a toast is shown
            // and no broadcast is sent.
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

    Queue<Intent> job_queue = new LinkedList<>();




    /**
     * Errors go to a separate service through an intent, so a failure to log cannot break the
     * caller. A null message is ignored.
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

    private Long getErrorCountInDataBase() {
        Long return_value=0L;
        try {
            return_value = ErrorDatabase.getDatabaseInstance(BackendService.this).errorDao().getCount();
            // The database instance is released right after the count is read. The result stays 0
            // if reading fails.
            ErrorDatabase.destroyInstance();
        } catch (Exception e){
            if (e.getMessage()!=null){
                Log.e(getClass().getName(), e.getMessage());
            }
        }
        return return_value;
    }

    /**
     * Returns 0 when no check time has been stored yet.
     */
    public static long get_last_db_check (Context c) {
        long result = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        result = prefs.getLong("PREFS_DB_LASTCHECK", 0);
        Log.d(c.getClass().getName(),"get_last_db_check "+result);
        return result;
    }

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

    private void check_connection(){
        try {
            if (is_websocket_online) {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_ALIVE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
            } else {
                Intent in = new Intent("de.zalreza.poweralarm.WEBSOCKET_OFFLINE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                if (is_connectivity_online) {
                    // The URI flips on each offline check that has connectivity: serverURI1
                    // becomes serverURI2 and back. If currentURI equals neither, it is left
                    // unchanged.
                    if (currentURI.equals(serverURI2))
                        currentURI = serverURI1;
                    else if (currentURI.equals(serverURI1))
                        currentURI = serverURI2;
                    // A client that is still non-null, even one that is not open, blocks a new
                    // connect. Only onClose resets the field to null.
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
     * The message is sent only on an open link. Otherwise it is dropped with a log line and never
     * queued.
     */
    public void send_action(JSONObject send_action){
        if(mWebSocketClient!=null){
            if (mWebSocketClient.isOpen()) {
                JSONObject dev_json = get_json_device_object();

                JSONObject send_data = new JSONObject();
                JSONArray actions = new JSONArray();
                try {
                    // A null action still sends the envelope with an empty "actions" array, which
                    // reports the device and its sync markers.
                    if (send_action != null) {
                        actions.put(send_action);
                    }
                    send_data.putOpt("device",dev_json);
                    send_data.putOpt("actions",actions);
                    send_data.putOpt("lastupdates",get_json_lastupdates_object());
                    send_data.putOpt("lastevents",get_json_lastevents_object());
                } catch (Exception e) {
                    Log.e(getClass().getName(), "send_action Error:"+e.getMessage());
                    logError("send_action Error:"+e.getMessage());
                }

                // If building the object failed part way, the keys put so far are still sent.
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
            // "name" and "platform" are put twice, and JSONObject.put replaces values, so the
            // object carries "huawei" for both.
            dev_json.put("name", "android");
            dev_json.put("platform", "android");
            dev_json.put("sdk_int", sdk_int);
            // "pv" is sent as the fixed number 4 on every device object.
            dev_json.put("pv", 4);
            dev_json.put("name", "huawei");
            dev_json.put("platform", "huawei");
        } catch(Exception e){
            Log.e(getClass().getName(), "get_json_device_object Error:"+e.getMessage());
            logError("get_json_device_object Error:"+e.getMessage());
        }
        return dev_json;
    }

    private JSONArray get_json_lastupdates_object() {
        JSONArray return_array = new JSONArray();

        try {
            List<DbDataUpdate> all_updates = sinternaldao.getAllDataUpdates();
            // An empty table or a DAO failure yields an empty array and never null, so the
            // "lastupdates" key is always present.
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

    private JSONArray get_json_lastevents_object() {
        JSONArray return_array = new JSONArray();
        try {
            // Each entry reports a customer number, an event uid and its markers, so the server
            // can compare them against its own data.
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
     * The flag is set before the broadcast, so a receiver that queries the state sees the new
     * value.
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
     * A new CryptoClass is built on every call. Any failure yields an empty string, which is then
     * sent as "publickey".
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

    private void connectWebSocket() {
        try {
            // The client is assigned to mWebSocketClient before connect() runs, so
            // check_connection sees a non-null client and does not open a second one while this
            // attempt is pending.
            WebSocketClient client = mWebSocketClient = new WebSocketClient(currentURI, new Draft_6455(), null, connect_timeout) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.d(getClass().getName(), "ws onOpen");
                    // The lost-connection timeout is set only after the handshake succeeds, so it
                    // applies to the open link and not to the connect attempt, which uses
                    // connect_timeout.
                    mWebSocketClient.setConnectionLostTimeout(lostconnect_timeout);
                    set_ws_status_online(true);
                    connect_counter = 0;
                    // When the service is not bound, the link only drains queued jobs. An empty
                    // queue makes onOpen broadcast a shutdown request instead of sending any data.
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
                        // When the service is bound, the first frame after opening asks for data
                        // with a single "get_data" action, together with the device record and the
                        // last known update and event markers.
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
                        mWebSocketClient.send(send_string);
                    }
                }

                @Override
                public void onMessage(String s) {
                    set_ws_status_online(true);
                    // In the unbound case every incoming message is dropped. The service either
                    // asks for a queue check or stops itself at once when the queue is empty.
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
                    set_ws_status_online(false);
                    // Clearing the field after close lets the next check_connection call create a
                    // fresh client, because a WebSocketClient instance is not reconnected here.
                    mWebSocketClient = null;
                        // The count is reset to 0 in onOpen, so it holds the number of closes
                        // since the last successful open.
                        connect_counter++;
                }

                @Override
                public void onError(final Exception e) {
                    Log.e(getClass().getName(), "onError:" + e.getMessage());
                    set_ws_status_online(false);
                    if (e.getMessage() != null) {
                        int counter = connect_counter;
                    }

                }

                @Override
                public void onWebsocketClosing(WebSocket conn, int code, String reason,
                                               boolean remote) {
                    // Forwards the library's closing callback to onClosing with the same code,
                    // reason and remote flag.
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
    @Override
    public IBinder onBind(Intent intent) {
        // Once set, is_bound is never cleared here, so the service keeps the bound behavior for
        // the rest of its life.
        is_bound = true;
        return null;
    }


}

/*
 * Sends device and action data to a backend as JSON over HTTP POST using Volley, and turns the
 * backend's JSON answers into the app's shared state. onHandleIntent takes each intent on the
 * IntentService worker thread and passes it to runSendData, except websocket data, which goes
 * straight to refreshDataArray. runSendData builds a body with a "device" object and an "actions"
 * array holding at most one entry for the intent's action, then queues the request. The response
 * listener picks the handler for that action. refreshDataArray rebuilds the static lists
 * PowerAlarm.devicemessages, PowerAlarm.kunden and PowerAlarm.events, writes preferences and posts
 * tab messages to PowerAlarm.handler, and local broadcasts then tell the UI that data changed. A
 * request that fails with no connection is retried once against the second server URL, and the
 * retry rebuilds the whole body from the same intent.
 */
package de.zalreza.poweralarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import de.zalreza.poweralarm.dao.ErrorDao;
import de.zalreza.poweralarm.dao.ErrorDatabase;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on its own worker thread, but runSendData only queues
 * the request and returns. Volley then delivers the response and error callbacks on the main
 * thread, so everything in those listeners, including refreshDataArray, runs after onHandleIntent
 * has already finished.
 */
public class HTTPService extends IntentService {

    /**
     * The string values are what get compared: onHandleIntent and runSendData test
     * intent.getAction() with equals against these constants. Each action other than
     * ACTION_WEBSOCKET_DATA_ARRAY ends up in runSendData, where a matching branch adds one entry
     * to the "actions" array. An action with no branch there still causes a request, but with an
     * empty array.
     */
    public static final String ACTION_GET_DATA = "ACTION_GET_DATA";
    /**
     * For this action no request is made. The JSON string in the DATA_JSON extra is parsed by
     * refreshDataArray as if it were a server answer.
     */
    public static final String ACTION_WEBSOCKET_DATA_ARRAY = "ACTION_WEBSOCKET_DATA_ARRAY";
    public static final String ACTION_SEND_ERRORS = "ACTION_SEND_ERRORS";
    public static final String ACTION_REGISTER_CODE = "ACTION_REGISTER_CODE";
    public static final String ACTION_REGISTER = "ACTION_REGISTER";
    public static final String ACTION_UNREGISTER = "ACTION_UNREGISTER";
    public static final String ACTION_TRIGGERALARM = "ACTION_TRIGGERALARM";
    public static final String ACTION_SET_RUECKMELDUNG = "ACTION_SET_RUECKMELDUNG";
    public static final String ACTION_SET_STATUS = "ACTION_SET_STATUS";
    public static final String ACTION_SET_FMS = "ACTION_SET_FMS";
    public static final String ACTION_SET_TOKEN = "ACTION_SET_TOKEN";
    public static final String ACTION_SET_DELIVERY = "ACTION_SET_DELIVERY";
    public static final String ACTION_SET_KEEPALIVE = "ACTION_SET_KEEPALIVE";
    public static final String ACTION_TESTPUSH = "ACTION_TESTPUSH";
    public static final String ACTION_TESTPUSH_INFO = "ACTION_TESTPUSH_INFO";
    public static final String ACTION_GET_FILE = "ACTION_GET_FILE";
    public static final String ACTION_FILEID = "ACTION_FILEID";
    /**
     * Matching uses this exact string value, which is not spelled like the constant's name, so
     * senders must use the constant rather than writing the string out.
     */
    public static final String ACTION_SET_DATA_ONLY = "ACTION_SET_DATAO_NLY";
    public static final String ACTION_DEBUG = "ACTION_DEBUG";

    /**
     * Extra key that carries the JSON text for ACTION_WEBSOCKET_DATA_ARRAY intents. It is read
     * only there.
     */
    public static final String DATA_JSON ="DATA_JSON";

    /**
     * Defaults for the preference keys server_url1 and server_url2, which runSendData reads for
     * attempt 0 and attempt 1.
     */
    private String serverURL1 = "https://app.push-backend.example:8080/";
    private String serverURL2 = "https://app2.push-backend.example:8080/";
    private String serverURL3 = "https://app3.push-backend.example:8080/";

    /**
     * Set through setContext. runSendData uses it only when PowerAlarm.mContext is still null, and
     * tries it before falling back to the service itself.
     */
    private Context remoteContext = null;

    /**
     * The string given to IntentService only names the worker thread that runs onHandleIntent.
     */
    public HTTPService()
    {
        super("");
    }

    /**
     * A null intent or a null action returns silently. Any exception, including one from
     * refreshDataArray or from building the request, is caught below and only written to the log,
     * so one bad intent never stops later queued intents from being handled.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            if (intent == null) {

                return;
            }

            String action = intent.getAction();
            // Every action that gets past this check and is not websocket data goes to runSendData
            // with attempt number 0, meaning the first server URL.
            if (action == null)
                return;

            // ACTION_WEBSOCKET_DATA_ARRAY

            if (action.equals(ACTION_WEBSOCKET_DATA_ARRAY))
            {
                String json = "";

                // Parsing happens only when the extra is present. A websocket intent without it
                // does nothing at all.
                if (intent.hasExtra(DATA_JSON)) {
                    Bundle intentExtras = intent.getExtras();
                    json = intentExtras.getString(DATA_JSON);

                    // Because the action passed on is the websocket action and not
                    // ACTION_GET_DATA, refreshDataArray rebuilds the shared lists but skips its
                    // tab visibility updates.
                    refreshDataArray(json, action);
                }

            }
            else
                runSendData(intent,0);

        }
        catch (Exception e)
        {
            // Failures here go only to the log and are not passed to logError, so they are not
            // queued for sending to the server.
            Log.e(this.getClass().getName(),"onHandleIntent Error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The service holds no resources of its own. Each Volley queue is stopped in the response
        // listener of the call that created it.
        super.onDestroy();

    }

    /**
     * Passes the message and this class's name to ErrorLoggingService as an ACTION_INSERT_DATA
     * intent. A null message is dropped. A failure to start that service is only logged, so
     * callers can use this from inside their own catch blocks.
     */
    private void logError(String errorData)
    {
        try {
            if (errorData==null)
                return;

            Intent mIntent = new Intent(getBaseContext(), ErrorLoggingService.class);
            mIntent.setAction("ACTION_INSERT_DATA");
            mIntent.putExtra("DATA_INSERT_DATA", errorData);
            mIntent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(mIntent);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getName(), Objects.requireNonNull(e.getMessage(),"e.Message == null"));
        }

    }

    /**
     * True only when Build.MANUFACTURER is exactly the string "unknown". Any other value, whatever
     * its case, gives false.
     */
    public boolean isEmulator() {
        return Build.MANUFACTURER.equals("unknown");
    }

    /**
     * Reads versionName from this app's PackageInfo. If the lookup throws, the empty string is
     * returned, and runSendData sends it as "appname".
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) { }

        return versionName;
    }

    /**
     * Returns versionCode as text. For example, version code 42 gives "42". If the package lookup
     * throws, the result is "-1". runSendData sends this value as "appversion".
     */
    public static String getVersionNumber(Context context) {
        int versionNumber = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionNumber = pInfo.versionCode;
        } catch (Exception e) { }

        return String.valueOf(versionNumber);
    }

    /**
     * runcount is the attempt number and picks the server: 0 for the first attempt and 1 for the
     * single retry made from the error listener. Each call ensures PowerAlarm.mContext is set,
     * creates its own queue, rebuilds the full JSON body from the intent's action and extras, and
     * queues one POST. The outcome is handled only in the listeners below; the method itself
     * returns nothing and reports no failure.
     */
    public void runSendData(final Intent intent, final Integer runcount)
    {

        // Later calls use PowerAlarm.mContext as their context: preferences, device token, the
        // error database and local broadcasts. So it is filled here first, from remoteContext if
        // one was given and otherwise from this service.
        if (PowerAlarm.mContext == null) {
            PowerAlarm.mContext = remoteContext;
            if (remoteContext == null) {
                Log.d(this.getClass().getName(), "nutze Intent");
                PowerAlarm.mContext = this;
            }
            if (PowerAlarm.mContext == null)
                Log.d(this.getClass().getName(), "!! immer noch mContext null");
        }

        // A new Volley queue is created on every call, including retries; the response listener
        // stops the queue created in the same call.
        final RequestQueue requestQueue = Volley.newRequestQueue(PowerAlarm.mContext);

        String action;
        // A null intent is treated as a delivery confirmation.
        if (intent == null)
            action = ACTION_SET_DELIVERY;
        else
            action = intent.getAction();

        String url="";

        // The URL is picked by attempt number: 0 uses the first server and 1 the second. Any other
        // value leaves the URL empty, but the retry logic never passes a value above 1.
        // The server addresses come from the settings server_url1 / server_url2, these constants by default.
        SharedPreferences serverPrefs = PreferenceManager.getDefaultSharedPreferences(PowerAlarm.mContext);
        if (runcount==0)
            url = serverPrefs.getString("server_url1", serverURL1);
        else if (runcount==1)
            url = serverPrefs.getString("server_url2", serverURL2);


        // Build.DEVICE, the manufacturer, the Android release string and the SDK level go into the
        // "device" object of every request, whatever the action.
        String model = Build.DEVICE;
        String manufacturer=Build.MANUFACTURER;
        String androidVersion=Build.VERSION.RELEASE;
        Integer android_SDK_Version = Build.VERSION.SDK_INT;

        // Both values come from PowerAlarm helpers and are sent as given, with no check for empty
        // values.
        String token = PowerAlarm.getDeviceToken(PowerAlarm.mContext);
        String uid = PowerAlarm.getUID(PowerAlarm.mContext);

        // getPublickey swallows its own errors, so a key failure does not stop the request. The
        // key field is then just empty.
        String pub = getPublickey();

        // Top-level body. It gets its two members only at the end of the try block. If any step
        // before that throws, the catch below only logs, putdata stays an empty object, and "{}"
        // is still posted.
        JSONObject putdata = new JSONObject();
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uid",uid);
            jsonObj.put("publickey",pub);
            jsonObj.put("token", token);
            jsonObj.put("version",androidVersion);
            jsonObj.put("manufacturer",manufacturer);
            jsonObj.put("model", model);
            jsonObj.put("name","android");
            jsonObj.put("platform","android");
            jsonObj.put("name","huawei");
            jsonObj.put("platform","huawei");
            jsonObj.put("appversion",getVersionNumber(PowerAlarm.mContext));
            jsonObj.put("appname",getVersionName(PowerAlarm.mContext));
            jsonObj.put("sdk_int", android_SDK_Version);
            jsonObj.put("pv", 4); // protokoll_version
            // Each branch below tests the action with equals. Since an action string matches at
            // most one constant, at most one entry is added to this array, and an action with no
            // branch sends an empty array.
            JSONArray aktion = new JSONArray();

            // Stored errors are read, packed into a single send_errors entry and deleted from the
            // database while the body is being built, not after the server confirms receipt.
            if (action.equals(ACTION_SEND_ERRORS))
            {
                try {
                    ErrorDao errorDao = ErrorDatabase.getDatabaseInstance(PowerAlarm.mContext).errorDao();
                    List<de.zalreza.poweralarm.dao.Error> erl = errorDao.getAll();

                    JSONObject jObjLog = new JSONObject();
                    jObjLog.put("action", "send_errors");

                    JSONArray jAryErrors = new JSONArray();
                    // Each stored Error row becomes an object with "date", "data" and "class". An
                    // empty table gives an empty "errors" array, but the send_errors entry is
                    // still added.
                    for (de.zalreza.poweralarm.dao.Error er : erl) {
                        JSONObject jobjError = new JSONObject();
                        jobjError.put("date", er.errorCreateDate);
                        jobjError.put("data", er.errorData);
                        jobjError.put("class", er.errorClassName);
                        jAryErrors.put(jobjError);

                    }
                    jObjLog.put("errors", jAryErrors);
                    aktion.put(jObjLog);

                    errorDao.deleteAll();

                    try {
                        // A failure while releasing the database instance is only logged, so the
                        // broadcast below still goes out.
                        ErrorDatabase.destroyInstance();
                    } catch (Exception exc) {
                        Log.e(this.getClass().getName(), Objects.requireNonNull(exc.getMessage()," ErrorDatabase.destroyInstance()"));
                    }

                    // This MESSAGE_PROCESSED broadcast fires as soon as the error table has been
                    // read and cleared, before the server has answered. The response listener
                    // sends no second broadcast for this action.
                    Intent localIntent = new Intent("de.zalreza.poweralarm.MESSAGE_PROCESSED");
                    // Broadcasts the Intent to receivers in this app.
                    LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                }
                catch (Exception e) {
                    // If any step in this block fails, no send_errors entry is added, but the rest
                    // of the body is still built and sent.
                    Log.e(this.getClass().getName(), "Error:" + e.getMessage());
                }
            }


            if (action.equals(ACTION_REGISTER_CODE))
            {

                // The register_code entry is added only when a "code" extra is present. Without
                // one, the request goes out with an empty actions array.
                String aktivierungscode = intent.getStringExtra("code");
                if (aktivierungscode != null) {
                    JSONObject jObjData = new JSONObject();
                    jObjData.put("action", "register_code");
                    jObjData.put("code", aktivierungscode.toString());
                    aktion.put(jObjData);
                }
            }
            if (action.equals(ACTION_REGISTER))
            {
                // Both mail and password must be present, or no register entry is added.
                // replacedeviceid is included only when it is non-null and non-empty.
                String mail = intent.getStringExtra("mail");
                String pass = intent.getStringExtra("password");
                if (mail != null && pass != null) {
                    JSONObject jObjData = new JSONObject();
                    jObjData.put("action", "register");
                    jObjData.put("mail", mail );
                    jObjData.put("password", pass);
                    if (intent.getStringExtra("replacedeviceid") != null && !intent.getStringExtra("replacedeviceid").isEmpty())
                        jObjData.put("replacedeviceid", intent.getStringExtra("replacedeviceid"));
                    aktion.put(jObjData);
                }
            }

            if (action.equals(ACTION_UNREGISTER))
            {

                // Without a "kdnr" extra no unregister entry is added. The response is still
                // passed to refreshDataArray.
                String kdnr = intent.getStringExtra("kdnr");
                if (kdnr != null) {
                    JSONObject jObjData = new JSONObject();
                    jObjData.put("action", "unregister");
                    jObjData.put("kdnr", kdnr);
                    aktion.put(jObjData);

                }
            }

            if (action.equals(ACTION_GET_DATA))
            {
                // get_data has no parameters. Its answer goes through refreshDataArray, and it is
                // the only action whose answer also updates tab visibility.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "get_data");
                aktion.put(jObjData);
            }



            if (action.equals(ACTION_TRIGGERALARM))
            {
                // Every extra here is optional; one that is missing is simply left out of the
                // entry. The longitude is read from the extra "long" and sent under the key
                // "long", unlike the "lng" key that refreshDataArray reads in alarms.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "triggeralarm");

                String kdnr = intent.getStringExtra("kdnr");
                if (kdnr != null)
                    jObjData.put("kdnr", kdnr.toString());
                String kuerzel = intent.getStringExtra("kuerzel");
                if (kuerzel != null)
                    jObjData.put("kuerzel", kuerzel.toString());
                String text = intent.getStringExtra("text");
                if (text != null)
                    jObjData.put("text", text.toString());
                String info = intent.getStringExtra("info");
                if (info != null)
                    jObjData.put("info", info.toString());
                String lat = intent.getStringExtra("lat");
                if (lat != null)
                    jObjData.put("lat", lat.toString());
                String lng = intent.getStringExtra("long");
                if (lng != null)
                    jObjData.put("long", lng.toString());



                aktion.put(jObjData);

            }
            if (action.equals(ACTION_SET_RUECKMELDUNG))
            {
                // eventid, eventuid and text are each optional. The answer to this action is fed
                // through refreshDataArray like get_data.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "rueckmeldung");

                String a1 = intent.getStringExtra("eventid");
                if (a1 != null)
                    jObjData.put("eventid", a1);
                String a2 = intent.getStringExtra("eventuid");
                if (a2 != null)
                    jObjData.put("eventuid", a2);
                String a3 = intent.getStringExtra("text");
                if (a3 != null)
                    jObjData.put("text", a3 );

                aktion.put(jObjData);

            }
            if (action.equals(ACTION_SET_STATUS))
            {
                // status and kdnr are copied as strings when present. The entry is added even if
                // neither extra is given.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_status");

                String status = intent.getStringExtra("status");
                if (status != null)
                    jObjData.put("status", status.toString());
                String kdnr = intent.getStringExtra("kdnr");
                if (kdnr != null)
                    jObjData.put("kdnr", kdnr.toString());
                aktion.put(jObjData);

            }
            if (action.equals(ACTION_SET_FMS))
            {
                // The FMS status comes from the extra "fmsstatus" and is sent under the same key,
                // together with fmsid and kdnr when they are present.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_fms");

                String status = intent.getStringExtra("fmsstatus");
                if (status != null)
                    jObjData.put("fmsstatus", status.toString());

                String fmsid = intent.getStringExtra("fmsid");
                if (fmsid != null)
                    jObjData.put("fmsid", fmsid.toString());
                String kdnr = intent.getStringExtra("kdnr");
                if (kdnr != null)
                    jObjData.put("kdnr", kdnr.toString());
                aktion.put(jObjData);
            }
            if (action.equals(ACTION_SET_DELIVERY))
            {
                // Used both for explicit delivery intents and for a null intent. tid is sent when
                // present, and the response listener has no branch for this action.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_delivery");

                String tid = intent.getStringExtra("tid");
                if (tid != null)
                    jObjData.put("tid", tid.toString());
                aktion.put(jObjData);
            }

            if (action.equals(ACTION_SET_KEEPALIVE))
            {
                // keepalive has no parameters, and its answer is not processed by the response
                // listener.
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_keepalive");

                aktion.put(jObjData);
            }

            if (action.equals(ACTION_SET_DATA_ONLY))
            {
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_dataonly");

                // The value is passed through as a string, without any conversion to a boolean.
                String data_only = intent.getStringExtra("data_only");
                if (data_only != null)
                    jObjData.put("data_only", data_only);
                aktion.put(jObjData);
            }


            if (action.equals(ACTION_TESTPUSH))
            {
                JSONObject jObjData = new JSONObject();
                // The response listener has no branch for testpush or testpush_info, so the
                // server's reply to these is not used.
                jObjData.put("action", "testpush");

                aktion.put(jObjData);
            }
            if (action.equals(ACTION_TESTPUSH_INFO))
            {
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "testpush_info");

                aktion.put(jObjData);
            }



            if (action.equals(ACTION_GET_FILE))
            {
                JSONObject jObjData = new JSONObject();
                // fileid and fileuid are optional. The answer is handled only by import_files,
                // which saves the returned file data.
                jObjData.put("action", "get_file");

                String fileid = intent.getStringExtra("fileid");
                if (fileid != null)
                    jObjData.put("fileid", fileid.toString());

                String fileuid = intent.getStringExtra("fileuid");
                if (fileuid != null)
                    jObjData.put("fileuid", fileuid);


                aktion.put(jObjData);
            }


            if (action.equals(ACTION_DEBUG))
            {
                JSONObject jObjData = new JSONObject();
                jObjData.put("action", "set_debug");

                // The location is formatted with String.format and no explicit locale, so the
                // decimal separator follows the device locale. For example, 52.520008 becomes
                // "52,520008" under a German locale.
                Location loc = PowerAlarm.get_location();
                jObjData.put("lat", String.format("%.6f", loc.getLatitude()));
                jObjData.put("long", String.format("%.6f", loc.getLongitude()));


                String status = intent.getStringExtra("status");
                if (status != null)
                    jObjData.put("status", status.toString());
                String kdnr = intent.getStringExtra("kdnr");
                if (kdnr != null)
                    jObjData.put("kdnr", kdnr.toString());
                aktion.put(jObjData);
            }


            // putOpt adds a member only when the value is non-null. Both values here are objects
            // created above, so both members are set whenever this line is reached.
            putdata.putOpt("device",jsonObj);
            putdata.putOpt("actions", aktion);
        } catch (Exception e) {
            // The exception message also goes to ErrorLoggingService through logError. The request
            // below is still built and sent with whatever putdata holds.
            Log.e(this.getClass().getName(), "Error HTTP: " + e.toString());
            logError(e.getMessage());
        }


        // Holds the response text. The listener appends each response once and reads it back with
        // toString.
        final StringBuilder builder = new StringBuilder();
        // The body is turned into a string once. getBody sends exactly these bytes, so changes to
        // putdata after this point would not be sent.
        final String mRequestBody = putdata.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                boolean enableReceiver = false;

                requestQueue.stop();

                builder.append(response);

                // After registration, import_uid first stores the uid the server returned, then
                // refreshDataArray parses the same text for messages, register results and
                // customer data.
                if (action.equals(ACTION_REGISTER_CODE))
                {
                    enableReceiver = true;

                    import_uid(PowerAlarm.mContext, builder.toString());

                    refreshDataArray(builder.toString(), action);

                }

                if (action.equals(ACTION_REGISTER))
                {
                    enableReceiver = true;

                    import_uid(PowerAlarm.mContext, builder.toString());

                    refreshDataArray(builder.toString(), action);

                }
                if (action.equals(ACTION_UNREGISTER))
                {
                    enableReceiver = true;

                    refreshDataArray(builder.toString(), action);

                }
                // The success or failure dialog is created before the shared lists are rebuilt
                // from the same answer.
                if (action.equals(ACTION_TRIGGERALARM))
                {
                    enableReceiver = true;

                    check_triggeralarm_response(PowerAlarm.mContext,builder.toString());
                    refreshDataArray(builder.toString(), action);


                }
                // For get_data, rueckmeldung, set_status, set_fms and unregister, the answer fully
                // replaces the device messages. It also replaces the customer and event lists when
                // their keys are present.
                if (action.equals(ACTION_GET_DATA))
                {
                    enableReceiver = true;

                    refreshDataArray(builder.toString(), action);

                }

                if (action.equals(ACTION_SET_RUECKMELDUNG))
                {
                    enableReceiver = true;

                    refreshDataArray(builder.toString(), action);
                }

                if (action.equals(ACTION_SET_STATUS))
                {
                    enableReceiver = true;

                    refreshDataArray(builder.toString(), action);
                }

                if (action.equals(ACTION_SET_FMS))
                {
                    enableReceiver = true;

                    refreshDataArray(builder.toString(), action);
                }

                // File answers are not passed to refreshDataArray and leave enableReceiver false.
                // import_files sends its own broadcast for each saved file.
                if (action.equals(ACTION_GET_FILE))
                {

                    import_files(PowerAlarm.mContext, builder.toString());

                }



                // MESSAGE_PROCESSED is sent only for actions whose answer went through
                // refreshDataArray. Actions such as set_delivery, keepalive and testpush get no
                // broadcast here.
                if (enableReceiver) {
                    try {
                        Intent localIntent = new Intent("de.zalreza.poweralarm.MESSAGE_PROCESSED");
                        // Broadcasts the Intent to receivers in this app.
                        LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                    } catch (Exception e) {
                        // Inside the anonymous listener, this.getClass() names the anonymous
                        // class, not HTTPService. The same holds for the log tags in the error
                        // listener.
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError(e.getMessage());
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(this.getClass().getName(),"VolleyError: "+ error.toString());

                try {
                    // A null networkResponse means no HTTP answer was received. Only
                    // NoConnectionError leads to a retry. A timeout is only logged and never
                    // reaches the second server, and an answer with an error status is also only
                    // logged.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            Log.e(this.getClass().getName(), "volley TimeoutError");
                            logError("volley TimeoutError");
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            Log.e(this.getClass().getName(), "volley NoConnectionError");
                            logError("volley NoConnectionError");
                            // Attempt 0 becomes 1, and the request is retried against server_url2.
                            // Attempt 1 becomes 2, so there is no further retry and HTTP_ERROR is
                            // broadcast instead. At most two attempts are made per intent.
                            int runcount2 = runcount+1;
                            if (runcount2 <=1)
                            {
                                Log.d(this.getClass().getName(), "neuer Versuch...");
                                // The retry rebuilds the body from the same intent. For
                                // ACTION_SEND_ERRORS the rows were already deleted during the
                                // first attempt, so the retry sends an empty "errors" array.
                                runSendData(intent, runcount2);
                            }
                            else
                            {
                                Log.d(this.getClass().getName(), "KEIN neuer Versuch mehr...");

                                try {
                                    // HTTP_ERROR reaches the UI only after both attempts failed
                                    // with NoConnectionError. Other failures send no broadcast.
                                    Intent localIntent = new Intent("de.zalreza.poweralarm.HTTP_ERROR");
                                    // Broadcasts the Intent to receivers in this app.
                                    LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                                }
                                catch (Exception e)
                                {
                                    Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                    logError(e.getMessage());
                                }
                            }

                        } else {
                            // Other errors without a network response, such as parse or
                            // authentication errors, are logged but get neither a retry nor a UI
                            // broadcast.
                            Log.e(this.getClass().getName(), "networkResponse null");
                            logError("networkResponse null");
                        }
                    } else {
                        Log.e(this.getClass().getName(), "volley Error networkResponse");
                        // The server answered with an error status. The body of that answer is not
                        // read, and the UI is not notified.
                        logError("volley Error networkResponse");
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "onErrorResponse Error:" + e.getMessage());
                    logError(e.getMessage());
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                try {

                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                        Log.e(HTTPService.class.getName(), "error AuthFailureError");
                        logError("error AuthFailureError");


                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON in UTF-8, matching the bytes produced by getBody.
                return "application/json; charset=utf-8";
            }


        };

        // Adding the request starts it asynchronously. The method returns right away, and the
        // result arrives only through the listeners above.
        requestQueue.add(stringRequest);

    }

    /**
     * Builds a CryptoClass with this service as context and returns its remote public key in
     * Base64. Any exception is logged with its stack trace and the empty string is returned, so
     * runSendData never fails because of the key.
     */
    private String getPublickey()
    {
        String pub_base64 = "";
        try {
            CryptoClass crypt = new CryptoClass(this);
            pub_base64 = crypt.getRemotePublicKeyBase64();
        } catch (Exception e) {
           Log.e(this.getClass().getName(),"CryptoClass(): " + e.getMessage(),e);
        }
        return pub_base64;
    }

    /**
     * Text that is not a JSON object changes nothing. For a valid object, the sections are handled
     * in this order: device messages, websocket flag, register results, customers, alarms, then
     * tab flags (get_data only) and the timestamp. An exception at any point stops the rest and
     * leaves the lists partly rebuilt and lastData unchanged.
     */
    public void refreshDataArray(String JSONdata,String action) {

        try {

            if (isJSONdata(JSONdata) == true) {


                JSONObject jObj = new JSONObject(JSONdata);

                // Every valid answer clears the device messages, even one without a "device" key.
                // So messages from an earlier answer never survive a refresh.
                PowerAlarm.devicemessages.clear();

                JSONArray kdnrs=null;
                // kdnr and alarm are fetched before any other section is parsed. If either key
                // holds something other than an array, getJSONArray throws and nothing after the
                // clear above is filled.
                if (jObj.has("kdnr"))
                    kdnrs = jObj.getJSONArray("kdnr");

                JSONArray alarms=null;
                if (jObj.has("alarm"))
                    alarms = jObj.getJSONArray("alarm");


                if (jObj.has("device")) {

                    JSONArray devicemessages = jObj.getJSONArray("device");
                    for (int i = 0; i < devicemessages.length(); i++) {

                        JSONObject jMessage = devicemessages.getJSONObject(i);
                        // optString gives the empty string for a missing key, so entries without a
                        // message are skipped.
                        String msg = jMessage.optString("message");
                        if (msg.isEmpty())
                            continue;

                        // globale Nachrichten
                        DeviceMessage message = new DeviceMessage();
                        message.setMessage(msg);
                        PowerAlarm.devicemessages.add(message);


                    }

                }

                if (jObj.has("websocket")) {
                    // Daten zum Websocket


                    JSONArray jsonArray_websocket = jObj.getJSONArray("websocket");
                    // Each entry that has use_websocket writes the preference, so the last such
                    // entry wins. For example, [{"use_websocket":true},{"use_websocket":false}]
                    // leaves it false.
                    for (int i = 0; i < jsonArray_websocket.length(); i++) {

                        JSONObject jData = jsonArray_websocket.getJSONObject(i);

                        // check Websocket
                        if (jData.has("use_websocket") == true)
                        {
                            if (jData.getBoolean("use_websocket") == true) {
                                Log.d(this.getClass().getName(),"Websocket => ON");
                                save_use_websocket_on();
                            }
                            else
                            {
                                Log.d(this.getClass().getName(),"Websocket => OFF");
                                save_use_websocket_off();
                            }
                        }



                    }


                }

                if (jObj.has("register")) {
                    // Registrierungs-Antwort des Servers

                    JSONArray jsonArray_register = jObj.getJSONArray("register");
                    for (int i = 0; i < jsonArray_register.length(); i++) {
                        JSONObject jData = jsonArray_register.getJSONObject(i);
                        // getBoolean throws if "success" is missing, which stops the whole
                        // refresh. On success, a confirmation message is added and REGISTER_OK is
                        // broadcast.
                        if (jData.getBoolean("success") == true)
                        {
                            // globale Nachrichten
                            DeviceMessage message = new DeviceMessage();
                            message.setMessage(getResources().getString(R.string.txt_aktivierung_ok));
                            message.setError(false);
                            PowerAlarm.devicemessages.add(message);

                            try {
                                Intent localIntent = new Intent("REGISTER_OK");
                                // Broadcasts the Intent to receivers in this app.
                                LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                logError(e.getMessage());
                            }
                        }
                        else
                        {
                            // A failed registration broadcasts REGISTER_ERROR_MAX_DEVICES only
                            // when error_max_devices is true, adding the devices array as JSON
                            // text when present. In every other case it broadcasts REGISTER_ERROR.
                            if (jData.has("error_max_devices"))
                            {
                                if (jData.getBoolean("error_max_devices")==true) {
                                    try {
                                        Intent localIntent = new Intent("REGISTER_ERROR_MAX_DEVICES");
                                        if (jData.has("devices"))
                                            localIntent.putExtra("json_devices", jData.getJSONArray("devices").toString());
                                        // Broadcasts the Intent to receivers in this app.
                                        LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                                    } catch (Exception e) {
                                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                        logError(e.getMessage());
                                    }
                                }
                                else {
                                try {
                                    Intent localIntent = new Intent("REGISTER_ERROR");
                                    // Broadcasts the Intent to receivers in this app.
                                    LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                                } catch (Exception e) {
                                    Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                    logError(e.getMessage());
                                }
                            }
                            }
                            else {
                                try {
                                    Intent localIntent = new Intent("REGISTER_ERROR");
                                    // Broadcasts the Intent to receivers in this app.
                                    LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                                } catch (Exception e) {
                                    Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                    logError(e.getMessage());
                                }
                            }
                        }

                        try {
                            // Runs after every register entry, whether it succeeded or failed,
                            // asking the handler to switch to the overview tab.
                            Message endmsg = PowerAlarm.handler.obtainMessage(1, null);
                            endmsg.what = PowerAlarm.handler_setCurrentTab_tab_uebersicht;
                            PowerAlarm.handler.sendMessage(endmsg);
                        }
                        catch (Exception e)
                        {
                            Log.e(this.getClass().getName(), "sendMessage Error:" + e.getMessage());
                            logError(e.getMessage());
                        }
                    }


                }





                // These start false and become true if any customer grants the matching right.
                // They are used only in the get_data block further down.
                boolean show_tab_triggeralarm = false;
                boolean show_tab_status = false;
                boolean show_tab_fahrzeuge = false;

                if (jObj.has("kdnr")) {
                    // The customer list is replaced only when the answer has a "kdnr" key. Without
                    // it, the previous customers stay in place.
                    PowerAlarm.kunden.clear();
                    // An empty kdnr array adds the missing activation code warning instead of any
                    // customers.
                    if (kdnrs.length()!=0)
                    {

                        // The missing-token error message is added once per refresh, and only when
                        // there is at least one customer.
                        if (PowerAlarm.getDeviceToken(this).isEmpty()) {
                            DeviceMessage message = new DeviceMessage();
                            message.setMessage(getString(R.string.txt_error_missing_id_2));
                            message.setError(true);
                            PowerAlarm.devicemessages.add(message);
                        }

                        for (int i = 0; i < kdnrs.length(); i++) {

                            JSONObject jKdnr = kdnrs.getJSONObject(i);
                            KundenNr kunde = new KundenNr();
                            // The customer is added to the list before its fields are set. Setters
                            // still apply through the reference, but if a getter below throws, a
                            // half-filled customer remains in the list.
                            PowerAlarm.kunden.add(kunde);

                            if (jKdnr.has("kdnr"))
                                kunde.setKDNR(jKdnr.getString("kdnr"));
                            if (jKdnr.has("text"))
                                kunde.setName(jKdnr.getString("text"));

                            if (jKdnr.has("push_alarm"))
                                jKdnr.optBoolean("push_alarm");
                            if (jKdnr.has("get_alarm"))
                                jKdnr.optBoolean("get_alarm");
                            // Only a true value is recorded. An absent or false get_feedback
                            // leaves the KundenNr default.
                            if (jKdnr.has("get_feedback")) {
                                if (jKdnr.optBoolean("get_feedback") == true)
                                    kunde.set_get_feedback(true);
                            }
                            // One customer with trigger_alarm true is enough to show the tab. For
                            // example, customers with false and true give show_tab_triggeralarm
                            // true.
                            if (jKdnr.has("trigger_alarm"))
                                if (jKdnr.optBoolean("trigger_alarm") == true) {
                                    kunde.set_trigger_alarm(true);
                                    show_tab_triggeralarm = true;
                                }
                            // Unlike get_feedback, an explicit false is stored here. Any customer
                            // with true turns on the status tab.
                            if (jKdnr.has("set_status")) {
                                if (jKdnr.optBoolean("set_status") == true) {
                                    kunde.set_set_status(true);
                                    show_tab_status = true;
                                } else
                                    kunde.set_set_status(false);
                            }
                            if (jKdnr.has("current_status"))
                                kunde.set_current_status(jKdnr.getInt("current_status"));
                            if (jKdnr.has("get_status")) {
                                if (jKdnr.optBoolean("get_status") == true)
                                    kunde.set_get_status(true);

                            }
                            if (jKdnr.has("get_fms")) {
                                // get_fms also drives show_tab_fahrzeuge, in the same
                                // any-customer-true way as the flags above.
                                if (jKdnr.optBoolean("get_fms") == true) {
                                    kunde.set_get_fms(true);
                                    show_tab_fahrzeuge = true;
                                } else
                                    kunde.set_get_fms(false);
                            }

                            if (jKdnr.has("set_fms")) {
                                if (jKdnr.optBoolean("set_fms") == true) kunde.set_set_fms(true);
                                else kunde.set_set_fms(false);

                                // The per-status flags are read only when set_fms itself is
                                // present. The keys handled are status 1 to 4 and 6 to 9.
                                if (jKdnr.has("set_fms_status_1")) {
                                    if (jKdnr.optBoolean("set_fms_status_1") == true) kunde.set_set_fms_status_1(true);
                                    else kunde.set_set_fms_status_1(false);
                                }
                                if (jKdnr.has("set_fms_status_2")) {
                                    if (jKdnr.optBoolean("set_fms_status_2") == true) kunde.set_set_fms_status_2(true);
                                    else kunde.set_set_fms_status_2(false);
                                }
                                if (jKdnr.has("set_fms_status_3")) {
                                    if (jKdnr.optBoolean("set_fms_status_3") == true) kunde.set_set_fms_status_3(true);
                                    else kunde.set_set_fms_status_3(false);
                                }
                                if (jKdnr.has("set_fms_status_4")) {
                                    if (jKdnr.optBoolean("set_fms_status_4") == true) kunde.set_set_fms_status_4(true);
                                    else kunde.set_set_fms_status_4(false);
                                }
                                if (jKdnr.has("set_fms_status_6")) {
                                    if (jKdnr.optBoolean("set_fms_status_6") == true) kunde.set_set_fms_status_6(true);
                                    else kunde.set_set_fms_status_6(false);
                                }
                                if (jKdnr.has("set_fms_status_7")) {
                                    if (jKdnr.optBoolean("set_fms_status_7") == true) kunde.set_set_fms_status_7(true);
                                    else kunde.set_set_fms_status_7(false);
                                }
                                if (jKdnr.has("set_fms_status_8")) {
                                    if (jKdnr.optBoolean("set_fms_status_8") == true) kunde.set_set_fms_status_8(true);
                                    else kunde.set_set_fms_status_8(false);
                                }
                                if (jKdnr.has("set_fms_status_9")) {
                                    if (jKdnr.optBoolean("set_fms_status_9") == true) kunde.set_set_fms_status_9(true);
                                    else kunde.set_set_fms_status_9(false);
                                }

                            }


                            if (jKdnr.has("fms")) {
                                JSONArray jArrFms = jKdnr.getJSONArray("fms");
                                // Every FMS entry becomes an Fms object added to the customer. All
                                // fields are optional, and angefordert is applied only when true.
                                for (int j = 0; j < jArrFms.length(); j++) {
                                    JSONObject jFms = jArrFms.getJSONObject(j);

                                        Fms fms = new Fms();
                                        if (jFms.has("id"))
                                            fms.setId(jFms.getString("id"));
                                        if (jFms.has("status"))
                                            fms.setStatus(jFms.getString("status"));
                                        if (jFms.has("kennung"))
                                            fms.setKennung(jFms.getString("kennung"));
                                        if (jFms.has("bezeichnung"))
                                            fms.setBezeichnung(jFms.getString("bezeichnung"));
                                        if (jFms.has("angefordert")) {
                                            if (jFms.getBoolean("angefordert") == true)
                                                fms.setAngefordert();
                                        }
                                        if (jFms.has("datum"))
                                            fms.setDatum(jFms.getString("datum"));

                                        kunde.set_fms(fms);
                                }

                            } else
                                Log.d(this.getClass().getName(), "fms nicht vorhanden");

                            if (jKdnr.has("fms_gruppen")) {
                                JSONArray jArrFmsGruppen = jKdnr.getJSONArray("fms_gruppen");
                                // Each group gets its id, name and its own FMS list. Those entries
                                // are parsed field for field the same way as the customer's direct
                                // list.
                                for (int j = 0; j < jArrFmsGruppen.length(); j++) {
                                    JSONObject jFmsGruppe = jArrFmsGruppen.getJSONObject(j);


                                    FmsGruppen fmsgruppe = new FmsGruppen();
                                    if (jFmsGruppe.has("id"))
                                        fmsgruppe.setId(jFmsGruppe.getString("id"));
                                    if (jFmsGruppe.has("name"))
                                        fmsgruppe.setName(jFmsGruppe.getString("name"));

                                    if (jFmsGruppe.has("fms")) {
                                        JSONArray jArrFmsGr = jFmsGruppe.getJSONArray("fms");
                                        for (int g = 0; g < jArrFmsGr.length(); g++) {
                                            JSONObject jFmsGr = jArrFmsGr.getJSONObject(g);

                                            Fms fms = new Fms();
                                            if (jFmsGr.has("id"))
                                                fms.setId(jFmsGr.getString("id"));
                                            if (jFmsGr.has("status"))
                                                fms.setStatus(jFmsGr.getString("status"));
                                            if (jFmsGr.has("kennung"))
                                                fms.setKennung(jFmsGr.getString("kennung"));
                                            if (jFmsGr.has("bezeichnung"))
                                                fms.setBezeichnung(jFmsGr.getString("bezeichnung"));
                                            if (jFmsGr.has("angefordert")) {
                                                if (jFmsGr.getBoolean("angefordert") == true)
                                                    fms.setAngefordert();
                                            }
                                            if (jFmsGr.has("datum"))
                                                fms.setDatum(jFmsGr.getString("datum"));

                                            fmsgruppe.set_fms(fms);



                                        }
                                    }


                                    kunde.set_fmsgruppe(fmsgruppe);

                                }

                            }
                            else
                                Log.d(this.getClass().getName(), "fms_gruppen nicht vorhanden");

                            if (jKdnr.has("layout")) {
                                JSONObject jLayout = jKdnr.getJSONObject("layout");

                                // Colours and show flags for statuses 0 to 9 are applied only for
                                // the keys present. Missing keys keep the KundenNr defaults.
                                if (jLayout.has("color_status_0"))
                                    kunde.set_layout_color_status_0(jLayout.getString("color_status_0"));
                                if (jLayout.has("color_status_1"))
                                    kunde.set_layout_color_status_1(jLayout.getString("color_status_1"));
                                if (jLayout.has("color_status_2"))
                                    kunde.set_layout_color_status_2(jLayout.getString("color_status_2"));
                                if (jLayout.has("color_status_3"))
                                    kunde.set_layout_color_status_3(jLayout.getString("color_status_3"));
                                if (jLayout.has("color_status_4"))
                                    kunde.set_layout_color_status_4(jLayout.getString("color_status_4"));
                                if (jLayout.has("color_status_5"))
                                    kunde.set_layout_color_status_5(jLayout.getString("color_status_5"));
                                if (jLayout.has("color_status_6"))
                                    kunde.set_layout_color_status_6(jLayout.getString("color_status_6"));
                                if (jLayout.has("color_status_7"))
                                    kunde.set_layout_color_status_7(jLayout.getString("color_status_7"));
                                if (jLayout.has("color_status_8"))
                                    kunde.set_layout_color_status_8(jLayout.getString("color_status_8"));
                                if (jLayout.has("color_status_9"))
                                    kunde.set_layout_color_status_9(jLayout.getString("color_status_9"));

                                if (jLayout.has("show_status_0"))
                                    kunde.set_layout_show_status_0(jLayout.getBoolean("show_status_0"));
                                if (jLayout.has("show_status_1"))
                                    kunde.set_layout_show_status_1(jLayout.getBoolean("show_status_1"));
                                if (jLayout.has("show_status_2"))
                                    kunde.set_layout_show_status_2(jLayout.getBoolean("show_status_2"));
                                if (jLayout.has("show_status_3"))
                                    kunde.set_layout_show_status_3(jLayout.getBoolean("show_status_3"));
                                if (jLayout.has("show_status_4"))
                                    kunde.set_layout_show_status_4(jLayout.getBoolean("show_status_4"));
                                if (jLayout.has("show_status_5"))
                                    kunde.set_layout_show_status_5(jLayout.getBoolean("show_status_5"));
                                if (jLayout.has("show_status_6"))
                                    kunde.set_layout_show_status_6(jLayout.getBoolean("show_status_6"));
                                if (jLayout.has("show_status_7"))
                                    kunde.set_layout_show_status_7(jLayout.getBoolean("show_status_7"));
                                if (jLayout.has("show_status_8"))
                                    kunde.set_layout_show_status_8(jLayout.getBoolean("show_status_8"));
                                if (jLayout.has("show_status_9"))
                                    kunde.set_layout_show_status_9(jLayout.getBoolean("show_status_9"));


                            }


                            if (jKdnr.has("status")) {
                                JSONArray jArrStatus = jKdnr.getJSONArray("status");

                                    // Every entry with a "count" object sets the counts it
                                    // contains. If several entries carry the same status key, the
                                    // later one overwrites the earlier.
                                    for (int j = 0; j < jArrStatus.length(); j++) {
                                        JSONObject jStatus = jArrStatus.getJSONObject(j);
                                        if (jStatus.has("count")) {
                                            JSONObject jObjCount = jStatus.getJSONObject("count");
                                                if (jObjCount.has("status_0")) kunde.set_count_status_0(jObjCount.getInt("status_0"));
                                                if (jObjCount.has("status_1")) kunde.set_count_status_1(jObjCount.getInt("status_1"));
                                                if (jObjCount.has("status_2")) kunde.set_count_status_2(jObjCount.getInt("status_2"));
                                                if (jObjCount.has("status_3")) kunde.set_count_status_3(jObjCount.getInt("status_3"));
                                                if (jObjCount.has("status_4")) kunde.set_count_status_4(jObjCount.getInt("status_4"));
                                                if (jObjCount.has("status_5")) kunde.set_count_status_5(jObjCount.getInt("status_5"));
                                                if (jObjCount.has("status_6")) kunde.set_count_status_6(jObjCount.getInt("status_6"));
                                                if (jObjCount.has("status_7")) kunde.set_count_status_7(jObjCount.getInt("status_7"));
                                                if (jObjCount.has("status_8")) kunde.set_count_status_8(jObjCount.getInt("status_8"));
                                                if (jObjCount.has("status_9")) kunde.set_count_status_9(jObjCount.getInt("status_9"));
                                            }
                                    }
                            }
                            else
                                Log.d(this.getClass().getName(), "status nicht vorhanden");

                            // Feedback-Texte je Kundennummer in den Preferences sichern

                            if (jKdnr.has("feedbacks"))
                            {
                                // Stores the feedback texts as JSON text in the default
                                // preferences under a fixed numeric prefix followed by the
                                // customer number. A customer without feedbacks has that key
                                // removed. Both paths call getString("kdnr"), which throws if the
                                // customer entry has no kdnr.
                                save_feedback_textearry(jKdnr.getJSONArray("feedbacks"), jKdnr.getString("kdnr"));
                            }
                            else
                            {
                                delete_feedback_textearray(jKdnr.getString("kdnr"));
                            }

                            // The preference is written only when the key is present. When it is
                            // absent, the value from an earlier refresh stays.
                            if (jKdnr.has("feedback_no_unknown"))
                            {
                                if (jKdnr.getBoolean("feedback_no_unknown")==true)
                                    save_feedback_no_unknown(true, jKdnr.getString("kdnr"));
                                else
                                    save_feedback_no_unknown(false, jKdnr.getString("kdnr"));
                            }

                        }
                    }
                    else
                    {
                        // Warnung, wenn kein Aktivierungscode vorhanden
                        DeviceMessage message = new DeviceMessage();
                        // An empty kdnr array means no activation exists yet, so only this error
                        // message is shown and no customer is added.
                        message.setMessage(getString(R.string.txt_aktivierungscode_missing));
                        message.setError(true);
                        PowerAlarm.devicemessages.add(message);
                    }



                }


                if (alarms!=null) {
                    // The event list is replaced only when the answer contains "alarm". Answers
                    // without it keep the previous events.
                    PowerAlarm.events.clear();

                    JSONArray jArrEvents = new JSONArray();
                    for (int k = 0; k < alarms.length(); k++) {
                        JSONObject jData = alarms.getJSONObject(k);

                        Events ev = new Events();

                        if (jData.has("datum"))
                            ev.setDatum(jData.getString("datum"));
                        // The server's "gruppe" value is stored as the event's kuerzel.
                        if (jData.has("gruppe"))
                            ev.setKuerzel(jData.getString("gruppe"));
                        if (jData.has("id"))
                            ev.setId(jData.getString("id"));
                        if (jData.has("uid"))
                            ev.setUid(jData.getString("uid"));
                        if (jData.has("kdnr"))
                            ev.setKDNR(jData.getString("kdnr"));
                        if (jData.has("versender"))
                            ev.setVersender(jData.getString("versender"));

                        if (jData.has("lat"))
                            ev.setLat(jData.getString("lat"));
                        if (jData.has("lng"))
                            ev.setLng(jData.getString("lng"));


                        // adresse
                        if (jData.has("land"))
                            ev.setLand(jData.getString("land"));
                        if (jData.has("plz"))
                            ev.setPLZ(jData.getString("plz"));
                        if (jData.has("ort"))
                            ev.setOrt(jData.getString("ort"));
                        if (jData.has("strasse"))
                            ev.setStrasse(jData.getString("strasse"));
                        if (jData.has("hsnr"))
                            ev.setHsNr(jData.getString("hsnr"));
                        if (jData.has("zusatz"))
                            ev.setZusatz(jData.getString("zusatz"));

                        // detaildata
                        if (jData.has("stichwort"))
                            ev.setStichwort(jData.getString("stichwort"));
                        if (jData.has("schlagwort"))
                            ev.setSchlagwort(jData.getString("schlagwort"));



                        if (jData.has("send_feedback")) {
                            Boolean send_f = jData.getBoolean("send_feedback");
                            ev.set_send_Feedback(send_f);
                        }


                        // optBoolean gives false for a missing key, so the feedback counters are
                        // read only when "feedback" is true.
                        if (jData.optBoolean("feedback") == true) {
                            ev.set_show_Feedback(true);

                            if (jData.has("status_ja"))
                                ev.setStatusJa(jData.getInt("status_ja"));
                            if (jData.has("status_nein"))
                                ev.setStatusNein(jData.getInt("status_nein"));
                            if (jData.has("status_unbekannt"))
                                ev.setStatusUnbekannt(jData.getInt("status_unbekannt"));
                            if (jData.has("ignore_unbekannt"))
                                ev.setIgnoreUnbekannt(jData.getBoolean("ignore_unbekannt"));
                        }
                        else
                        {
                            ev.set_show_Feedback(false);
                        }
                        // text is the one required event field. If it is missing, getString throws
                        // and the refresh stops, keeping only the events added so far.
                        ev.setText(jData.getString("text"));

                        if (jData.has("kontakte"))
                        {
                            // Kontakte
                            JSONArray JSONKontakte = jData.getJSONArray("kontakte");
                            for (int r = 0; r < JSONKontakte.length(); r++) {
                                JSONObject jKontakt = JSONKontakte.getJSONObject(r);

                                Kontakte kontakt = new Kontakte();
                                if (jKontakt.has("name"))
                                    kontakt.setName(jKontakt.getString("name"));
                                if (jKontakt.has("kontaktid"))
                                    kontakt.setId(jKontakt.getInt("kontaktid"));

                                // Empty strings for zusatz, delivery and feedback are ignored, so
                                // the contact keeps its default values.
                                if (jKontakt.has("zusatz")) {
                                    if (jKontakt.getString("zusatz").length() > 0)
                                        kontakt.setZusatz(jKontakt.getString("zusatz"));
                                }
                                if (jKontakt.has("delivery")) {
                                    if (jKontakt.getString("delivery").length() > 0)
                                        kontakt.setDelivery(jKontakt.getString("delivery"));
                                }
                                if (jKontakt.has("feedback")) {
                                    if (jKontakt.getString("feedback").length() > 0)
                                        kontakt.setFeedback(jKontakt.getString("feedback"));
                                }
                                // Only the presence of these keys counts. For example,
                                // "feedback_group_yes": false still marks the contact.
                                if (jKontakt.has("feedback_group_yes")) {
                                    kontakt.set_FeedBack_Group_Yes();
                                }
                                if (jKontakt.has("feedback_group_no")) {
                                    kontakt.set_FeedBack_Group_No();
                                }
                                if (jKontakt.has("feedback_group_unknown")) {
                                    kontakt.set_FeedBack_Group_Unknown();
                                }
                                if (jKontakt.has("feedback_group_id")) {
                                    kontakt.set_FeedBack_Group_Id(jKontakt.getInt("feedback_group_id"));
                                }


                                ev.kontakte.add(kontakt);
                            }

                        }

                        if (jData.has("files")) {
                            // Files
                            JSONArray JSONFiles = jData.getJSONArray("files");
                            for (int t = 0; t < JSONFiles.length(); t++) {

                                JSONObject jFiles = JSONFiles.getJSONObject(t);
                                Files file = new Files();
                                // id, uid, name and ext are all required. A missing one throws and
                                // stops the whole refresh.
                                file.setId(jFiles.getString("id"));
                                file.setUid(jFiles.getString("uid"));
                                file.setName(jFiles.getString("name"));
                                file.setExtension(jFiles.getString("ext"));
                                ev.files.add(file);
                            }

                        }

                        if (jData.has("feedbacks")) {
                            // Feedback
                            JSONArray JSONFeedbacks = jData.getJSONArray("feedbacks");
                            for (int u = 0; u < JSONFeedbacks.length(); u++) {

                                JSONObject jFeedback = JSONFeedbacks.getJSONObject(u);

                                Feedbacks feed = new Feedbacks();

                                if (jFeedback.has("text"))
                                    feed.set_name(jFeedback.getString("text"));

                                if (jFeedback.has("data")) {

                                    JSONArray JSONfeedbackdata = jFeedback.getJSONArray("data");
                                    for (int v = 0; v < JSONfeedbackdata.length(); v++) {

                                        JSONObject jFeedbackData = JSONfeedbackdata.getJSONObject(v);

                                        FeedbackData feedata = new FeedbackData();


                                        if (jFeedbackData.has("id"))
                                            feedata.set_id(jFeedbackData.getInt("id"));
                                        if (jFeedbackData.has("text"))
                                            feedata.set_bezeichnung(jFeedbackData.getString("text"));
                                        if (jFeedbackData.has("color"))
                                            feedata.set_color(jFeedbackData.getString("color"));
                                        if (jFeedbackData.has("count"))
                                            feedata.set_count(jFeedbackData.getInt("count"));
                                        if (jFeedbackData.has("kontaktids")) {
                                            JSONArray kontaktids = jFeedbackData.getJSONArray("kontaktids");

                                            for (int w=0;w<kontaktids.length();w++) {
                                                // Each id in kontaktids is passed to set_kontaktid
                                                // one at a time, in array order.
                                                feedata.set_kontaktid(kontaktids.getInt(w));
                                            }

                                        }
                                        feed._feedbackdata.add(feedata);

                                    }
                                }

                                // Must run after all feedback data entries have been added,
                                // because it computes from them.
                                feed.calculate_prozent();
                                ev.feedbacks.add(feed);



                            }

                        }


                        // An event is added only after it has been parsed completely, unlike
                        // customers, which are added before their fields are set.
                        PowerAlarm.events.add(ev);


                    }

                }

                if (action.equals(ACTION_GET_DATA))
                {
                    // A tab message is sent only when the new flag differs from the stored one.
                    // For example, stored true and new false stores false and sends the disable
                    // message, while an unchanged flag sends nothing.
                    if (PowerAlarm.get_show_tab_triggeralarm(this) != show_tab_triggeralarm)
                    {
                        PowerAlarm.set_show_tab_triggeralarm(this,show_tab_triggeralarm);

                        Message endmsg = PowerAlarm.handler.obtainMessage(1, null);
                        if (show_tab_triggeralarm)
                            endmsg.what = PowerAlarm.handler_enable_tab_triggeralarm;
                        else
                            endmsg.what = PowerAlarm.handler_disable_tab_triggeralarm;
                        PowerAlarm.handler.sendMessage(endmsg);
                    }
                    if (PowerAlarm.get_show_tab_status(this) != show_tab_status)
                    {
                        PowerAlarm.set_show_tab_status(this,show_tab_status);

                        Message endmsg = PowerAlarm.handler.obtainMessage(1, null);
                        if (show_tab_status)
                            endmsg.what = PowerAlarm.handler_enable_tab_status;
                        else
                            endmsg.what = PowerAlarm.handler_disable_tab_status;
                        PowerAlarm.handler.sendMessage(endmsg);
                    }
                    if (PowerAlarm.get_show_tab_fahrzeuge(this) != show_tab_fahrzeuge)
                    {
                        PowerAlarm.set_show_tab_fahrzeuge(this,show_tab_fahrzeuge);

                        Message endmsg = PowerAlarm.handler.obtainMessage(1, null);
                        if (show_tab_fahrzeuge)
                            endmsg.what = PowerAlarm.handler_enable_tab_fahrzeuge;
                        else
                            endmsg.what = PowerAlarm.handler_disable_tab_fahrzeuge;
                        PowerAlarm.handler.sendMessage(endmsg);
                    }
                }



                // Set only when the whole answer was processed without an exception. The pattern
                // puts two spaces between the date and the time.
                PowerAlarm.lastData = (new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss").format(new Date()));

            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
            logError(e.getMessage());
        }


    }




    /**
     * An answer without a "triggeralarm" array throws, so only the log entry remains and no dialog
     * is shown. Each entry creates a dialog with code 12 on success or 13 otherwise, and an empty
     * array gives a single code 13 dialog.
     */
    private void check_triggeralarm_response(Context context, String JSONdata)
    {
        if (isJSONdata(JSONdata) == true) {

            try {
                JSONObject jObj = new JSONObject(JSONdata);
                JSONArray root_triggeralarm = jObj.getJSONArray("triggeralarm");

                if (root_triggeralarm.length()>0) {


                    for (int i = 0; i < root_triggeralarm.length(); i++) {
                        JSONObject jData = root_triggeralarm.getJSONObject(i);
                        if (jData.getBoolean("success") == true) {
                            DialogActivity.createDialog(12, null, "", context);
                        } else {
                            DialogActivity.createDialog(13, null, "", context);
                        }
                    }
                }
                else
                {
                    DialogActivity.createDialog(13, null, "", context);
                }

            }
            catch (Exception e)
            {
                Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
                logError(e.getMessage());
            }
        }
    }

    /**
     * Looks at every entry of the "device" array and stores each uid longer than five characters,
     * so the last qualifying one wins. For example, "abc" is skipped and "abcdef" is saved.
     */
    private void import_uid(Context context, String JSONdata)
    {
        if (isJSONdata(JSONdata) == true) {


            try {
                JSONObject jObj = new JSONObject(JSONdata);
                if (jObj.has("device")) {
                    JSONArray root_device = jObj.getJSONArray("device");

                    for (int i=0;i<root_device.length();i++)
                    {
                        JSONObject jData = root_device.getJSONObject(i);

                        String uid = jData.optString("uid");
                        if (uid.length() > 5)
                            save_device_uid(uid);

                    }
                }


            }
            catch (Exception e)
            {
                Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
                logError(e.getMessage());
            }
        }
    }

    /**
     * True only when the text parses as a JSON object. Arrays, plain text and null all make the
     * JSONObject constructor throw, and so give false.
     */
    public static boolean isJSONdata(String jsondata)
    {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsondata);
            return true;
        }
        catch (Exception e)
        {
            Log.e(HTTPService.class.getName(), "JSON ist ungu\u00fcltig");
            return false;
        }

    }

    private boolean save_use_websocket_on ()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_websocket",true);
        // commit writes the preference synchronously. The method always returns true, and the
        // result of commit is not checked.
        edit.commit();
        return true;
    }
    private boolean save_use_websocket_off ()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("use_websocket",false);
        edit.commit();
        return true;
    }

    /**
     * Stores the uid under the key "device_uid", which is overwritten by each later call.
     */
    private boolean save_device_uid (String device_uuid)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("device_uid",device_uuid);
        edit.commit();
        return true;
    }

    private boolean save_feedback_textearry (JSONArray feedbacktextearray, String KDNR)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        // The key is the fixed prefix followed by the customer number. delete_feedback_textearray
        // must use the same prefix, or old texts would stay behind.
        edit.putString("2131886313"+KDNR,feedbacktextearray.toString());
        edit.commit();
        return true;
    }
    private boolean delete_feedback_textearray(String KDNR)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        // Removing a key that does not exist is a no-op, so customers that never had feedbacks are
        // handled without a check.
        edit.remove("2131886313"+KDNR);
        edit.commit();
        return true;
    }

    private boolean save_feedback_no_unknown (boolean feedback_no_unknown, String KDNR)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        // Uses a different fixed prefix from the feedback texts, followed by the customer number,
        // so the two values do not collide.
        edit.putBoolean("2131886311"+KDNR,feedback_no_unknown);
        edit.commit();
        return true;
    }


    /**
     * Saves each file with data as "<uid>.<ext>" in private storage, then broadcasts its uid.
     * Entries with no data are skipped without a broadcast.
     */
    private void import_files(Context context, String JSONdata)
    {
        if (isJSONdata(JSONdata) == true) {

            try {
                JSONObject jObj = new JSONObject(JSONdata);
                if (jObj.has("files")) {
                    JSONArray root_files = jObj.getJSONArray("files");

                    for (int i=0;i<root_files.length();i++)
                    {
                        JSONObject jData = root_files.getJSONObject(i);

                        String fileid = jData.optString("id");
                        String fileuid = jData.optString("uid");
                        String dataBase64 = jData.optString("data");

                        // The local name is the uid and the extension joined by a dot. For
                        // example, uid "a1b2" and ext "pdf" give "a1b2.pdf", and a missing ext
                        // gives "a1b2.".
                        String lokalFileName = String.format("%s.%s",jData.optString("uid"), jData.optString("ext") );


                        if (!dataBase64.isEmpty()) {
                            // Base64.decode throws IllegalArgumentException on malformed data.
                            // That is caught by the outer handler, so the files after a bad one
                            // are not saved.
                            save_file(lokalFileName, Base64.decode(dataBase64, Base64.DEFAULT));


                            try {
                                Intent localIntent = new Intent("de.zalreza.poweralarm.MESSAGE_PROCESSED_GET_FILE");
                                // hier wird noch die FileUid mitgesendet
                                localIntent.putExtra("de.zalreza.poweralarm.PARAMETER_FILE_UID", fileuid);
                                // Broadcasts the Intent to receivers in this app.
                                LocalBroadcastManager.getInstance(PowerAlarm.mContext).sendBroadcast(localIntent);
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                logError(e.getMessage());
                            }


                        }


                    }
                }

            }
            catch (Exception e)
            {
                Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
                logError(e.getMessage());
            }
        }
    }

    private boolean save_file(String filenname, byte[] data)
    {
        try {
            // MODE_PRIVATE replaces any existing file of the same name. The method returns true
            // even when writing failed, so callers cannot tell success from failure.
            FileOutputStream fOut = openFileOutput(filenname,MODE_PRIVATE);
            fOut.write(data, 0, data.length);
            fOut.close();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
            logError(e.getMessage());
        }

        return true;
    }


    private boolean save_events_json_file(JSONArray jsondata)
    {
        try {
            byte[] data = jsondata.toString().getBytes();
            FileOutputStream fOut = openFileOutput("events.json",MODE_PRIVATE);
            fOut.write(data, 0, data.length);
            fOut.close();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
            logError(e.getMessage());
        }

        return true;
    }

    private boolean save_events_detail_json_file(String send_partname, JSONObject jsondata)
    {
        try
        {
            byte[] data = jsondata.toString().getBytes();
            FileOutputStream fOut = openFileOutput(String.format("event_%s.json",send_partname),MODE_PRIVATE);
            fOut.write(data, 0, data.length);
            fOut.close();
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception:" + e.getMessage());
            logError(e.getMessage());
        }

        return true;
    }


    /**
     * Supplies the fallback context that runSendData uses only while PowerAlarm.mContext is null.
     */
    public void setContext(Context context)
    {
        this.remoteContext = context;
    }


}

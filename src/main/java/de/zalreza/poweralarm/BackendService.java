package de.zalreza.poweralarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.zalreza.poweralarm.dao.InternalDao;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendService extends Service
{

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

    private static final String DATAUPDATE_KEY_FEEDBACKS = "FEEDBACKS";
    private static final String DATAUPDATE_KEY_TERMINE = "TERMINE";
    private static final String DATAUPDATE_KEY_TERMINPFLEGE = "TERMINPFLEGE";
    private static final String DATAUPDATE_KEY_STATUSDETAILS = "STATUSDETAILS";
    private static final String DATAUPDATE_KEY_TRIGGERALARMS = "TRIGGERALARMS";
    private static final String DATAUPDATE_KEY_MESSENGERGRUPPEN = "MESSENGERGRUPPEN";
    private static final String DATAUPDATE_KEY_DBKDNR = "KDNR";
    private static final String PREFS_DB_LASTCHECK = "PREFS_DB_LASTCHECK";
    public static InternalDao sinternaldao;
    private static Timer timer_initial_data;
    private static Timer timer_send_errors;
    private static Timer timer_connection;
    private CryptoClass crypto = null;
    private boolean crypto_available = false;
    private Context main_context;
    private URI serverURI1;
    private URI serverURI2;
    private URI currentURI;
    private boolean is_websocket_online = false;
    private WebSocketClient mWebSocketClient = null;
    private ConnectivityManager.NetworkCallback networkCallback;
    private boolean is_connectivity_online = true;
    private final Integer connect_timeout = 2000;
    private final Integer lostconnect_timeout = 3000;
    private boolean is_bound = false;
    private int connect_counter = 0;
    Queue<Intent> job_queue = new LinkedList<Intent>();

    Lock kdnr_export_lock = new ReentrantLock();


    private BroadcastReceiver br_on_demand_shutdown = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(getClass().getName(), "br_on_demand_shutdown => stopSelf");
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                // Runs on the main looper, so the loop sleeps the main thread 500 ms per pass;
                // with max_wait_counter 8 and wait_counter starting at 0 the loop runs at least
                // nine passes (about 4.5 s) before stopSelf.
                int max_wait_counter = 8;
                int wait_counter = 0;

                @Override
                public void run()
                {
                    // Keeps looping while jobs remain even after the wait budget is spent. Each
                    // pass only triggers br_check_job_queue, which removes one job when the socket
                    // is open, so a closed socket with queued jobs keeps this loop going.
                    while (job_queue.size() > 0 || wait_counter <= max_wait_counter)
                    {
                        try
                        {
                            try
                            {
                                // Each broadcast asks br_check_job_queue to send at most one
                                // queued job. A queue of five jobs therefore needs at least five
                                // passes.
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
                        wait_counter++;
                    }
                    Log.d(getClass().getName(), "br_on_demand_shutdown => stopSelf");
                    stopSelf();
                }
            });
        }
    };


    private BroadcastReceiver br_connectivity_online = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            is_connectivity_online = true;
        }
    };


    private BroadcastReceiver br_connectivity_offline = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            is_connectivity_online = false;
        }
    };

    /**
     * Sends the oldest queued job, only when the websocket exists and is open. Otherwise the job
     * stays queued for a later check.
     */
    private BroadcastReceiver br_check_job_queue = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(mWebSocketClient != null)
            {
                if(mWebSocketClient.isOpen())
                {
                    // poll removes the job before it is processed, so a job whose action throws or
                    // is not recognised is dropped, not retried.
                    Intent return_intent = job_queue.poll();
                    if (return_intent != null)
                    {
                        try
                        {
                            if (return_intent.hasExtra("action"))
                            {
                                String return_action = return_intent.getStringExtra("action");
                                // Action names are matched exactly and case-sensitively. The
                                // own-status action uses the fully qualified name while the others
                                // use short names; a job must use the same form to be handled.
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
                                    // Queued own-status jobs always pass true as the third
                                    // argument, whatever the original request carried.
                                    set_own_status(status, kdnr, true);
                                }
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
                // Logged for every check while a client exists, including when the socket is
                // closed and nothing was sent.
                Log.d(getClass().getName(), "job action => job_queue.size:"+job_queue.size());
            }
        }
    };


    /**
     * The extra must hold a JSON object string. Unparsable text or an exception in send_action is
     * logged with the received string and nothing is sent.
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
                    // A null extra makes the JSONObject constructor throw, so it lands in the
                    // catch rather than crashing the receiver.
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

    private BroadcastReceiver br_set_own_status = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both status and KDNR must be present, or the request is ignored. The geofence flag
            // is true only when its extra exists; its value is not read.
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_STATUS") && intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");
                String status = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_STATUS");
                boolean from_geofence = intent.hasExtra("de.zalreza.poweralarm.PARAMETER_GEOFENCE");
                set_own_status(status, kdnr, from_geofence);
            }
        }
    };

    private LocationBroadcastReceiver br_import_response_data = new LocationBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Parsing is deferred to the main looper, so refreshDataArray runs after this
                // receiver returns. Exceptions thrown inside it are not caught by this try.
                if (intent.hasExtra("DATA_JSON"))
                {
                    final String data = intent.getStringExtra("DATA_JSON");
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

    private BroadcastReceiver br_get_data = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            get_data();
        }
    };

    private BroadcastReceiver br_send_errors = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_errors();
        }
    };


    private BroadcastReceiver br_testpush = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_testpush_alarm();
        }
    };


    private BroadcastReceiver br_testpush_info = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            send_testpush_info();
        }
    };


    private BroadcastReceiver br_register = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Registration needs the mail extra. Password may be null if missing, and device id
            // falls back to an empty string.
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


    private BroadcastReceiver br_unregister = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Unregisters on the server first, then deletes every local table row for that
                // KDNR, then tells listeners to reload. If one delete throws, the later deletes
                // and the reload are skipped.
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
                {
                    String kdnr = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_KDNR");

                    set_unregister(kdnr);

                    // Deleting all per-KDNR data also removes its data-update records, so a later
                    // data fetch for that KDNR starts from scratch.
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
     * Clears every local table, notifies listeners of the empty state, then requests fresh data.
     * The order means the UI briefly shows no data before the reload arrives.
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

                // Skipped if any table delete throws, leaving the database partly cleared without
                // a refetch.
                get_data();
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "br_db_deletealltables Error:" + ex.getMessage());
                logError("br_db_deletealltables Error:" + ex.getMessage());
            }
        }
    };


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
            // Both ids default to 0. A missing feedback id is sent as 0, while a missing termin id
            // means no call at all.
            Integer termin_id = 0;
            Integer rueckmeldung_id = 0;

            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_ID"))
            {
                // Read as an int; an extra stored with another type yields the default 0.
                termin_id = intent.getIntExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_ID", 0);
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_RUECKMELDUNG_ID"))
                {
                    rueckmeldung_id = intent.getIntExtra("de.zalreza.poweralarm.PARAMETER_TERMIN_RUECKMELDUNG_ID", 0);
                }
                set_termin_rueckmeldung(termin_id, rueckmeldung_id);
            }

        }
    };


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


    private BroadcastReceiver br_set_delivery = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Gated on the KDNR extra, but only the TID is read and sent. A missing TID passes
            // null to set_delivery.
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_KDNR"))
            {
                String tid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_TID");
                set_delivery(tid);
            }
        }
    };


    private BroadcastReceiver br_set_keepalive = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            set_keepalive();
        }
    };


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


    private BroadcastReceiver br_set_dataonly = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Called even without the extra, in which case data is null.
            String data = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_DATA_ONLY");
            set_dataonly(data);
        }
    };


    private BroadcastReceiver br_messenger_message = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Builds one message object with a members array, each entry holding the message
            // encrypted for one member's device.
            JSONObject result0 = new JSONObject();
            try
            {
                String message = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_MESSAGE");
                String gruppenid = "";
                if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID"))
                {
                    gruppenid = intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_MESSENGER_GRUPPENID");
                    // gruppenid stays empty when the extra is missing. The loop below then matches
                    // only a group with an empty id, and the message is sent without members.
                    result0.put("gruppenid", gruppenid);
                }

                for (int idx = 0; idx < PowerAlarm.messenger_gruppen.size(); idx++)
                {
                    MessengerGruppen current_messenger_gruppen = PowerAlarm.messenger_gruppen.get(idx);

                    // Case-insensitive match. If several groups match, each overwrites the members
                    // entry, so only the last match is sent.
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
                            // The member id is its position in the group list, so it depends on
                            // the list order.
                            messenger_member.put("id", idx0);

                            // The plaintext is cut into 190-character pieces, each encrypted
                            // separately. For example, a 400-character message gives three blocks:
                            // 190, 190 and 20.
                            String[] data_sendblocks = splitString(message, 190);

                            // each block is encrypted separately with the member's RSA public key
                            PublicKey publicKey = null;
                            try
                            {
                                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                                // The public key is stored as Base64 (no line breaks) of an X.509
                                // SubjectPublicKeyInfo encoding. A decode failure is only logged,
                                // and publicKey stays null for the encrypt call.
                                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(current_messenger_member.get_publickey().getBytes(), Base64.NO_WRAP)));
                            }
                            catch (Exception ex)
                            {
                                Log.e(getClass().getName(), "X509EncodedKeySpec Error:" + ex.getMessage());
                            }

                            // Produces one cipher string per block, in the same order as the
                            // plaintext blocks.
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
                // Sent even when no group matched, with only the optional group id.
                send_messenger_messaage(result0);
            }
            catch (Exception ex)
            {
                Log.e(getClass().getName(), "broadcast Error:" + ex.getMessage());
                logError("broadcast Error:" + ex.getMessage());
            }
        }
    };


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


    private BroadcastReceiver br_read_db_events_more = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Defaults to offset 0 when the extra is missing. The offset must be stored as a long;
            // getLong returns 0 for other types.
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


}

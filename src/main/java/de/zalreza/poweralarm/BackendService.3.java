package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import de.zalreza.poweralarm.dao.ErrorDao;
import de.zalreza.poweralarm.dao.ErrorDatabase;
import de.zalreza.poweralarm.dao.InternalDao;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* Backendservice to send external actions
* via websocket or HTTP
*/

public class BackendService extends Service {
    public static InternalDao sinternaldao;
    private boolean is_websocket_online = false;

    /**
     * Runs at most one cleanup pass per 24 hours, measured from the time stored by
     * set_last_db_check. The context parameter is not used; the service itself is passed as the
     * context.
     */
    private void delete_old_events(Context context) {
        try {
            Date date_last_db_check = new Date(get_last_db_check(this));
            Date date_now = new Date();
            long difference = date_now.getTime() - date_last_db_check.getTime();
            // The elapsed time is in milliseconds, so dividing by 3,600,000 gives whole hours. For
            // example, 90,000,000 ms since the last check is 25 hours, which starts a cleanup. The
            // days value is computed but never read.
            long hours = difference / (60 * 60 * 1000);
            long days = difference / (1000 * 60 * 60 * 24);
            if (hours >= 24) {
                int count_deletedbydate = 0;
                int count_deletedbyentry = 0;
                // Each customer number in PowerAlarm.kunden gets its own age limit and count
                // limit. If the list is empty, the loop does nothing and neither counter can
                // trigger a broadcast.
                for (int i = 0; i < PowerAlarm.kunden.size(); i++) {
                    KundenNr kundennr = PowerAlarm.kunden.get(i);
                    // The retention limit is converted from days to seconds. For example, a limit
                    // of 7 days gives 7 * 86,400 = 604,800 seconds.
                    long keep_alarms_time = kundennr.get_limit_alarms_days() * 24 * 60 * 60;
                    long currentTime = new Date().getTime() / 1000;
                    // This cutoff is in epoch seconds, not milliseconds, so it must match how the
                    // DAO stores event dates. Events older than now minus the retention window are
                    // deleted by date.
                    long keep_alarms_from_date = new Date().getTime() / 1000 - keep_alarms_time;
                    // Both counters are overwritten on every pass, not added up. After the loop
                    // they hold only the last customer's deletions, so the broadcast below
                    // reflects that customer alone.
                    count_deletedbydate = sinternaldao.deleteOldEventsKDNRByDatum(kundennr.getKDNR(), keep_alarms_from_date);
                    count_deletedbyentry = sinternaldao.deleteOldEventsKDNRByLimit(kundennr.getKDNR(), kundennr.get_limit_alarms_count());
                    // Event-file and messenger-TTL cleanup are not tied to a customer, yet they
                    // run once per customer. With an empty customer list they never run.
                    sinternaldao.deleteOldEventFiles();
                    // The messenger TTL is compared against currentTime in epoch seconds, the same
                    // unit as keep_alarms_from_date.
                    sinternaldao.deleteOldMessengerMessagesByTtl(currentTime);
                    sinternaldao.getCountEventsKdnr(kundennr.getKDNR()).longValue();
                }

                // Only listeners of READ_DB_EVENTS are told to reload, and only when the last
                // customer's cleanup actually removed rows.
                if ((count_deletedbydate > 0) || (count_deletedbyentry > 0)) {
                    try {
                        Intent broadcastIntent = new Intent("READ_DB_EVENTS");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcastIntent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError("broadcast Error:" + e.getMessage());
                    }
                }
            }
            // This timestamp is also written when fewer than 24 hours have passed. Every call
            // therefore restarts the 24-hour window, so cleanup runs only if no call comes in for
            // at least 24 hours. It is skipped when an exception is thrown above.
            set_last_db_check(this, date_now.getTime());
        } catch (Exception e) {
            Log.e(getClass().getName(), "delete_old_events Error:" + e.getMessage());
            logError("delete_old_events Error:" + e.getMessage());
        }
    }


    /**
     * Every action method below follows the same pattern. When the websocket is online, it sends a
     * JSON object with an "action" key as the PARAMETER_ACTION extra of a WEBSOCKET_SENDACTION
     * local broadcast. Otherwise it starts HTTPService with a matching ACTION_* intent action and
     * plain extras.
     */
    private void get_data() {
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
     * The geofence flag is sent only on the websocket path, as "geofence":"1", and the key is
     * omitted when the flag is false. The HTTP path carries only the status and customer number.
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
     * On the websocket path, all stored errors are packed into one send_errors action and then
     * deleted from the local table before the broadcast is sent. If nothing receives or delivers
     * that broadcast, the errors are lost.
     */
    private void send_errors() {
        if (is_websocket_online) {
            // Each error is added to this array, but only action_json_object is actually sent.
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
                // Rows are deleted before the database instance is closed and before the
                // broadcast. An exception before this line keeps the errors for a later attempt.
                dao.deleteAll();
                try {
                    ErrorDatabase.destroyInstance();
                } catch (Exception e1) {
                    // Logs the message from a failed close. If that message is null,
                    // requireNonNull throws with the given text, and the outer catch handles it.
                    Log.e(getClass().getName(), Objects.requireNonNull(e1.getMessage(), " ErrorDatabase.destroyInstance()"));
                }

                Intent intent = new Intent("de.zalreza.poweralarm.WEBSOCKET_SENDACTION");
                intent.putExtra("de.zalreza.poweralarm.PARAMETER_ACTION", action_json_object.toString());
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

                // MESSAGE_PROCESSED is sent right after the send request is queued, without
                // waiting for any reply.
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
     * Limits automatic error upload to once every two hours, when the preference is enabled, the
     * websocket is online and at least one error is stored. A missing timestamp defaults to 0, so
     * the first eligible call always sends.
     */
    private void send_logged_errors() {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sp_use_send_data_error = sharedPreferences.getBoolean("use_send_data_error", false);
            if (sp_use_send_data_error) {
                long current_time = System.currentTimeMillis();
                long last_send_data_error = sharedPreferences.getLong("last_send_data_error", 0);
                long difference = current_time - last_send_data_error;
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours.
                if (is_websocket_online && difference >= 2 * 60 * 60 * 1000 && getErrorCountInDataBase() > 0) {
                    // set current time
                    sharedPreferences.edit().putLong("last_send_data_error", current_time).apply();
                    /*
                       send errors
                     */
                    try {
                        // This is a local broadcast named ACTION_SEND_ERRORS, not a direct call to
                        // send_errors. Some registered receiver has to map it back.
                        Intent intent = new Intent("ACTION_SEND_ERRORS");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "broadcast send_logged_errors Error:" + e.getMessage());
                        logError("broadcast send_logged_errors Error:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // This catch only writes to logcat and does not call logError, so failures here are
            // not added to the error table that this method uploads.
            Log.e(getClass().getName(), "send_logged_errors:" + e.getMessage());
        }
    }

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
     * contentEquals throw, and the catch logs it, so nothing is sent. The HTTP path never passes
     * the device id.
     */
    private void set_register(String p_code_mail, String p_code_password, String p_register_deviceid) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "register");
                action_json_object.put("mail", p_code_mail);
                action_json_object.put("password", p_code_password);
                // Device ids are written to logcat here; the mail and password are not logged.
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
                intent.setAction("ACTION_REGISTER");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_register HTTP Error:" + e.getMessage());
                logError("set_register HTTP Error:" + e.getMessage());
            }
        }
    }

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

    /**
     * Empty text or id values are left out entirely rather than sent as empty strings. A null
     * value throws on length() and the call is dropped by the catch. Both paths apply the same
     * rule.
     */
    private void set_rueckmeldung(String p_eventuid, String p_rueckmeldung_text, String p_rueckmeldung_id) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "rueckmeldung");
                action_json_object.put("eventuid", p_eventuid);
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
            // The HTTP fallback is recorded in the error table on every call, so it will be
            // included in the next error upload.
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
     * This method only works over the websocket. When offline, the feedback is silently dropped
     * with no HTTP fallback. Its log tags reuse the set_rueckmeldung name.
     */
    private void set_termin_rueckmeldung(Integer p_termin_id, Integer p_feedback_id) {
        if (is_websocket_online) {
            try {
                JSONObject action_json_object = new JSONObject();
                action_json_object.put("action", "termin_rueckmeldung");
                // The ids are put as Integer objects, so they appear as JSON numbers. A null id
                // removes the key, following JSONObject.put semantics.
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
     * Unlike the other actions, this one goes through send_action and does not check
     * is_websocket_online itself.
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
                // HTTPService has to match this exact action string, including its spelling, or
                // the request is ignored.
                intent.setAction("ACTION_SET_DATAO_NLY");
                startService(intent);
            } catch (Exception e) {
                Log.e(getClass().getName(), "set_dataonly HTTP Error:" + e.getMessage());
                logError("set_dataonly HTTP Error:" + e.getMessage());
            }
        }
    }

    /**
     * This method only works over the websocket. With no connection the message is dropped and
     * nothing is logged. The payload is nested as a JSON object, not as a string.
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
}

package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.zalreza.poweralarm.dao.DbEvent;
import de.zalreza.poweralarm.dao.InternalDao;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DAO is held in a static field and used by every import here, so it must be set before any
 * response is processed.
 */
public class BackendService extends Service {
    public static InternalDao sinternaldao;

    private CryptoClass crypto = null;

    /**
     * Only checks whether the string parses as a JSON object; a JSON array or null input returns
     * false and is logged.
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
        // The exports and broadcasts run on the main looper, so calling this from a background
        // thread is allowed; the work runs later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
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

                    // RELOAD_EVENTS and RELOAD_FMSGRUPPEN are sent only when all exports finished
                    // without an exception.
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

            if(!isJSONdata(JSONdata)) {
                Log.e(getClass().getName(), "validJSON ERROR");
                return;
            }
            json = new JSONObject(JSONdata);


            // Device messages are rebuilt from scratch on every response; anything shown from the
            // previous response is dropped here.
            PowerAlarm.devicemessages.clear();

            JSONArray kdnrarray = null;
            // The kdnr array is read before the device messages are built, but it is only imported
            // further down, after the device block.
            if(json.has("kdnr")) kdnrarray = json.getJSONArray("kdnr");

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
            if(json.has("kdnr")) {
                // An empty kdnr list means the device has no activation code: all local tables are
                // wiped and the trigger-alarm, status and messenger tabs are disabled.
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
                        brodcast_reload = true;
                        Log.e(getClass().getName(), "=> brodcast_reload_from_db B");
                        // The full reload is triggered here directly, and brodcast_reload also
                        // makes it run again at the end of this method, so views may be reloaded
                        // twice.
                        brodcast_reload_from_db_all();
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "Error:" + ex.getMessage());
                    }
                } else {
                    // A missing device token only adds an error message; the kdnr import still
                    // goes ahead.
                    if (PowerAlarm.getDeviceToken(getBaseContext()).isEmpty()) {
                        DeviceMessage objdevicemessage;
                        objdevicemessage = new DeviceMessage();
                        objdevicemessage.setMessage(getString(R.string.txt_error_missing_id_2));
                        objdevicemessage.setError(true);
                        PowerAlarm.devicemessages.add(objdevicemessage);
                    }

                    import_kdnr_db(kdnrarray);

                    // This loop only assigns kdnr; the value is overwritten per device in the
                    // devices block below.
                    for (int i = 0; i < kdnrarray.length(); i++) {
                        JSONObject jsonObject = kdnrarray.getJSONObject(i);
                        kdnr = jsonObject.getString("kdnr");
                    }
                    brodcast_reload_kdnr = true;
                }
            }

            if(json.has("alarm")) {
                ReturnImportData res_event = import_events_db(json.getJSONArray("alarm"));
                if(res_event.getChanged()) brodcast_reload_events = true;
            }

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
                        // Each section's lastupdate is passed on only when the server sent it;
                        // otherwise an empty string is passed.
                        res_triggeralarms = import_triggeralarm_db(jsonObject.getJSONArray("triggeralarms"), kdnr, jsonObject.has("triggeralarms_lastupdate") ? jsonObject.optString("triggeralarms_lastupdate") : "");
                        if(res_triggeralarms.getChanged()) brodcast_reload_triggeralarm = true;
                    }

                    if(jsonObject.has("get_status")) {
                        boolean get_status = jsonObject.optBoolean("get_status");
                        // When the server reports get_status as false, the status groups and their
                        // update markers for this kdnr are removed, but only if any exist.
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
                        // Same rule for messenger groups: get_messenger false removes local groups
                        // and their update markers for this kdnr.
                        if(jsonObject.optBoolean("get_messenger") == false) if(sinternaldao.getCountMessengerGruppenKDNR(kdnr) > 0) {
                            sinternaldao.deleteAllMessengerGruppenKDNR(kdnr);
                            sinternaldao.deleteAllDataUpdates_TYPE_KDNR(kdnr, "MESSENGERGRUPPEN");
                        }
                    }
                    if(jsonObject.has("messenger_groups")) import_messenger_gruppen_db(jsonObject.getJSONArray("messenger_groups"), kdnr);


                    if(jsonObject.has("get_termine")) {
                        // The result of optBoolean is discarded, so get_termine has no effect on
                        // stored appointments.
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

            // The device block is handled a second time here, after all imports, to store the uid
            // through import_uid.
            if(json.has("device")) {
                import_uid(getBaseContext(), json);
                brodcast_reload = true;
            }

            if(json.has("register")) {
                JSONArray array = json.getJSONArray("register");
                for(int i=0;i< array.length();i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // getBoolean throws if success is missing, which aborts the rest of the
                    // response processing through the outer catch.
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
                        // A successful registration entry sends REGISTER_OK and skips the error
                        // broadcasts below.
                        continue;
                    }
                    // error_max_devices true sends its own broadcast, with the devices list as a
                    // JSON string when present; any other failure falls through to the generic
                    // REGISTER_ERROR.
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

            // Reload broadcasts are sent only after all imports have finished, so receivers read a
            // complete database state.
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

            // The full export and reload runs last, after the per-section broadcasts.
            if(brodcast_reload) brodcast_reload_from_db_all();
            // The timestamp of the last processed response is set only when no exception escaped
            // the steps above, for example 05.03.2024  14:07:09 with two spaces between date and
            // time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
            PowerAlarm.lastData = sdf.format(new Date());

        } catch(Exception ex) {
            // Any exception not caught inside a step ends processing of the whole response here,
            // skipping the remaining imports and broadcasts.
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

            // The index of stored uids and lastupdate values is read once up front; rows inserted
            // during this loop are not added to it.
            events = sinternaldao.getAllLastUpdateEvents();

            for (int i = 0; i < alarmArray.length(); i++) {

                json = null;
                // A non-object entry in the array is logged and skipped so the remaining entries
                // are still imported.
                try {
                    json = alarmArray.getJSONObject(i);
                } catch(Exception ex) {
                    Log.e(getClass().getName(), "import_events_db Error:" + ex.getMessage());
                }

                if(json != null) {
                    // Entries without datum, kdnr or uid are skipped silently; they are neither
                    // stored nor counted.
                    if (json.has("datum") == false || json.has("kdnr") == false) continue;

                    if(!json.has("uid")) continue;

                    json_dsbyte = null;
                    try {
                        // The whole incoming JSON object is what gets encrypted and stored, so
                        // every field the server sends ends up in the blob, not only the indexed
                        // columns.
                        json_dsbyte = json.toString().getBytes(StandardCharsets.UTF_8);
                    } catch(Exception ex) {
                        Log.e(getClass().getName(), "json.getBytes Error:" + ex.getMessage());
                    }

                    try {

                        uid = json.getString("uid");
                        kdnr = json.getString("kdnr");
                        // getString and getLong throw when lastupdate or unix_datum is missing, so
                        // such an entry is skipped by the catch below even though only datum, kdnr
                        // and uid were checked for. Note that the stored date comes from
                        // unix_datum, not from datum.
                        lastupdate = json.getString("lastupdate");
                        datum = json.getLong("unix_datum");


                        dat_insert = true;
                        dat_update = false;
                        // Matching is by uid against the index loaded once before the loop, so two
                        // entries with the same uid in one response are both treated as inserts if
                        // the uid was not stored before.
                        if (events.size() > 0) {
                            for (int j = 0; j < events.size(); j++) {
                                if (((InternalDao.EventsIndex) events.get(j)).uid.equals(uid)) {
                                    dat_insert = false;
                                    // An existing event with an empty stored lastupdate is always
                                    // re-written, even if the incoming lastupdate is also empty;
                                    // otherwise an update happens only when the two timestamps
                                    // differ.
                                    dat_update = ((InternalDao.EventsIndex) events.get(j)).lastupdate.equals("")? true : false;
                                    if (((InternalDao.EventsIndex) events.get(j)).lastupdate.equals(lastupdate) == false) dat_update = true;
                                    break;
                                }
                            }
                        }
                        if (dat_insert || dat_update) {

                            byte[] data_base64 = null;
                            byte[] iv_base64 = null;
                            // If encryption throws, data_base64 and iv_base64 stay null and the
                            // row is still inserted or updated with null blob and iv.
                            try {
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
                                // The returned row count, not a row id, is recorded as the update
                                // result.
                                int updated = sinternaldao.updateEvent(uid, iv_base64, data_base64, lastupdate, datum);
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

}

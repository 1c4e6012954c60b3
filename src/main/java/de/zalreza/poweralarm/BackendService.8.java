package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.zalreza.poweralarm.dao.DbFeedback;
import de.zalreza.poweralarm.dao.DbMessengerGruppe;
import de.zalreza.poweralarm.dao.DbMessengerMessage;
import de.zalreza.poweralarm.dao.DbTermin;
import de.zalreza.poweralarm.dao.DbTerminGruppe;
import de.zalreza.poweralarm.dao.InternalDao;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

/**
 * Android service that rebuilds the in-memory lists held in PowerAlarm from encrypted rows of the
 * local database and tells the UI to reload them through local broadcasts. Each export method
 * clears its target list first, so a failure part way leaves the list partly filled rather than
 * holding the old data.
 */
public class BackendService extends Service {


    /**
     * Static and assigned from outside this class; every export method dereferences it, so it must
     * be set before any of them runs, otherwise the outer catch logs a NullPointerException and
     * the target list stays as it was.
     */
    public static InternalDao sinternaldao;

    /**
     * Stays null until assigned elsewhere; a decrypt attempt while it is null throws inside the
     * per-row try, so each row is logged and skipped and the list ends up empty.
     */
    private CryptoClass crypto = null;

    /**
     * Replaces PowerAlarm.feedbacktext with the decrypted feedback rows, in the order the DAO
     * returns them. Rows that fail to decrypt or parse are skipped one by one and do not stop the
     * loop.
     */
    private void export_feedbacks_array() {


        try {
            List<DbFeedback> dbfeedbacks = sinternaldao.getAllFeedbacks();
            // Cleared before the size check, so an empty table leaves an empty list, but then no
            // RELOAD_FEEDBACKS broadcast is sent and listeners keep showing their previous state.
            PowerAlarm.feedbacktext.clear();
            if (dbfeedbacks.size() > 0) {
                for (int i = 0; i < dbfeedbacks.size(); i++) {
                    DbFeedback feedback = dbfeedbacks.get(i);
                    // A row needs both a non-empty blob and a non-empty iv; anything else is
                    // logged as empty and skipped without attempting decryption.
                    if (feedback.blob != null && feedback.blob.length > 0 && feedback.iv != null && feedback.iv.length > 0) {
                        try {
                            cryptoData blobDecrypt = new cryptoData();
                            blobDecrypt.setIvBase64(feedback.iv);
                            blobDecrypt.setDataBase64(feedback.blob);
                            // The second argument names the table the data belongs to; each export
                            // method passes its own name, and the two must match for decryption to
                            // succeed.
                            byte[] decrypt = crypto.decryptBytesLocalDb(blobDecrypt, "feedbacks");
                            // A null result is dropped silently, with no log entry, unlike an
                            // exception.
                            if (decrypt != null) {
                                try {
                                    // The bytes are turned into a String with the platform default
                                    // charset, which on Android is UTF-8. kdnr comes from the
                                    // database row, not from the decrypted JSON.
                                    FeedbackText newfeedback = feedbackObject_to_FeedbackText(new JSONObject(new String(decrypt)), feedback.kdnr);
                                    PowerAlarm.feedbacktext.add(newfeedback);
                                } catch (Exception jse) {
                                    Log.e(this.getClass().getName(), "JSONObject Error:" + jse.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // The nested try only wraps a log call; the decrypt failure itself is
                            // what lands in the outer catch.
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
                // Sent once after the whole loop, not once per row, and only when the table had at
                // least one row, even if every row was skipped.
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
     * Same pattern as export_feedbacks_array, for PowerAlarm.messenger_gruppen and the
     * RELOAD_MESSENGER_GRUPPEN broadcast. Here too an empty table sends no broadcast.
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
                            // The table name passed here differs in spelling from the list field
                            // name, so check both when renaming.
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
     * Same pattern for PowerAlarm.messenger_messages. Besides the JSON content, it also copies
     * date and remoteid from the database row onto each message.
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
                                    // Date and remote id are taken from the row columns after
                                    // parsing, so they override anything the JSON mapping may have
                                    // set.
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
     * Same pattern for PowerAlarm.termine, but the list is sorted by start date and the broadcast
     * is sent even when the table is empty, so listeners always see a cleared list.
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
                // The sort is ascending by get_date_begin. A null begin date on the left side of a
                // comparison throws, the outer catch takes it, and the list stays filled but
                // unsorted, with no broadcast sent.
                Collections.sort(PowerAlarm.termine, new Comparator<TerminData>() {
                    @Override
                    public int compare(TerminData termin1, TerminData termin2) {
                        return termin1.get_date_begin().compareTo(termin2.get_date_begin());
                    }
                });
            }
            // This sits outside the size check, unlike the feedback and messenger exports.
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
     * Same pattern for PowerAlarm.terminpflege, sorted by name with a case-sensitive String
     * comparison; the broadcast is sent even when the table is empty.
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
                        // A null name throws here, with the same effect as a null date in the
                        // termine sort: the list stays unsorted and no broadcast is sent.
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
     * Builds a KundenNr from server JSON. A missing key leaves that field at the KundenNr default.
     * A value of the wrong type throws, and the catch returns the object filled only up to that
     * point, never null.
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

            // get_feedback and trigger_alarm can only be switched on here; false or a non-boolean
            // value leaves the default unchanged. The flags below set true or false explicitly.
            if (kundennrobject.has("get_feedback")) {
                // optBoolean also accepts the strings "true" and "false", case-insensitively; any
                // other value counts as false.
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
            // The set_fms_status_* keys are only read when set_fms is present, whatever its value.
            // There is no status 5 or status 0 here, while layout below covers 0 to 9.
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

            // getJSONObject throws if layout is not an object, and that skips every layout field.
            // The layout colors are copied as strings and not checked here.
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
                    // getBoolean accepts true/false or the strings "true"/"false"; any other value
                    // throws and ends the layout parsing at this key.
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
     * kdnr is set last, inside the try, so an exception on an earlier key leaves the result
     * without a kdnr.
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
                // The array is passed to the setter without parsing its entries.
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
     * Each field is optional. getString turns non-string JSON values into text, for example 52.1
     * into "52.1", so lat and lng stay strings. kdnr is only set if every earlier read succeeds.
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
     * Same optional-key mapping as the other converters. The caller always gets an object back,
     * with kdnr missing if an earlier read throws.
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
     * The JSON key "nachricht" is stored through setName. set_ignore_gruppenkuerzel is always true
     * for texts built here, but an exception on an earlier key skips it together with kdnr.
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
}

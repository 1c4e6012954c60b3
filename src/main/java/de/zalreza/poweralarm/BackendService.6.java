package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.DbKdnr;
import de.zalreza.poweralarm.dao.DbMessengerGruppe;
import de.zalreza.poweralarm.dao.DbMessengerMessage;
import de.zalreza.poweralarm.dao.DbTermin;
import de.zalreza.poweralarm.dao.InternalDao;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendService extends Service {

    /**
     * Shared static DAO used by all import methods. It must be set before any of them runs, or the
     * first access throws.
     */
    public static InternalDao sinternaldao;
    /**
     * Starts as null. The import methods use it without checking, so the encryption calls would
     * throw and only be logged until it is assigned.
     */
    private CryptoClass crypto = null;

    /**
     * Stores each customer-number object encrypted for the local database. Entries without "kdnr",
     * or that fail to parse, are skipped. One failing entry does not stop the rest.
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
                                // A kdnr already present is always updated, whatever its stored
                                // lastupdate. The two lastupdate checks below change nothing. Only
                                // the first matching index entry counts.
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
                        // Always true here, since every entry is either new or known. The whole
                        // JSON object, including "text", goes into the blob; bemerkung and sorting
                        // are only also kept as plain columns.
                        if (insert || update) {
                            // Create data object.
                            try {
                                // If serialisation or encryption fails, blob and iv stay null and
                                // the row is still inserted or updated with nulls.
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
                            retVal.addUpdate(delresult);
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
     * Decrypts incoming messages, re-encrypts them for the local database and inserts only unseen
     * uids. The refresh broadcast is sent at the end, even when parsing or storing failed.
     */
    private void import_messenger_messages_db(JSONArray messengermessagesJsonArray) {
        long result = 0;
        try {
            // The index list is read once. Two entries with the same uid in one array are both
            // inserted, because rows added in this loop are not in the list.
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
                    // Missing fields fall back to "", false or 0. A message without "uid" gets
                    // remoteid "", which also matches messages stored by
                    // import_own_messenger_messages_db, so it is not inserted if any such message
                    // exists.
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
                        String ciphermessage = jsonObject.optString("ciphermessage");
                        // A ciphermessage that is not valid JSON leaves this empty object, so the
                        // message is stored with empty text.
                        JSONObject json_ciphermessage = new JSONObject();
                        try {
                            json_ciphermessage = new JSONObject(ciphermessage);
                        } catch (Exception e) {
                            Log.e(this.getClass().getName(), "json_ciphermessage Error:" + e.getMessage(), e);
                            logError("json_ciphermessage Error:" + e.getMessage());
                        }
                        // Each part is decrypted on its own and the plaintexts are joined in array
                        // order. A part that fails to read or decrypt is left out, and the
                        // remaining parts are still joined, so the text can be incomplete.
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
                                    // Both the ciphertext bytes and the decrypted String use the
                                    // platform default charset, not the explicit UTF-8 used for
                                    // the local blob.
                                    byte[] decryptmessage = crypto.decryptWithPrivateKey(msgparts.getBytes());
                                    String stringDecryptmessage = new String(decryptmessage);
                                    message += stringDecryptmessage;
                                } catch (Exception e) {
                                    Log.e(this.getClass().getName(), "decryptWithPrivateKey Error:" + e.getMessage(), e);
                                }
                            }
                        }
                    }
                    // Only uid, kdnr, text, gruppenid, sender and own go into the blob. The date
                    // and ttl are stored as plain columns instead.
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
     * Stores a message sent by this device. It has an empty uid and sender, and own is true.
     * remoteid is "" and ttl keeps its default, because no server id or expiry is known yet.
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
                // A failed encryption still inserts the row, with null blob and iv.
                cryptoData data = crypto.encryptBytesLocalDb(json.toString().getBytes("UTF-8"));
                shortenedDataBase64 = data.getDataBase64();
                shortenedIVBase64 = data.getIvBase64();
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
            }
            DbMessengerMessage dbMessengerMessage = new DbMessengerMessage();
            dbMessengerMessage.remoteid = "";
            dbMessengerMessage.kdnr = kdnr;
            // The Long is unboxed here, so a null unix_datum throws and is only logged, and
            // nothing is inserted.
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
     * Treats the array as the complete group list for this kdnr. Local groups whose id is missing
     * from it are deleted afterwards, so an empty array removes them all.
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
                    // The id is recorded before the insert/update attempt. A group that fails to
                    // store later in this block is therefore not deleted below, but an entry that
                    // fails getJSONObject never gets here and its stored copy is removed.
                    updated.add(id);
                    boolean insert = true;
                    boolean update = false;
                    if (messengerGruppeIndices.size() > 0) {
                        for (int cpt = 0; cpt < messengerGruppeIndices.size(); cpt++) {
                            InternalDao.MessengerGruppeIndex index = messengerGruppeIndices.get(cpt);
                            if (index.id.equals(id)) {
                                insert = false;
                                // Unlike kdnrs, a known group is rewritten only when its
                                // lastupdate string changed. An unchanged group costs no
                                // encryption.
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
        // Runs against the index snapshot read before the loop, so groups inserted in this call
        // are never candidates for deletion.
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
     * Rebuilds all appointments of one kdnr from the given array, but only when max_lastupdate
     * differs from the stored TERMINE marker. Each returned row records an insert, and a full
     * rebuild also marks delete-and-insert.
     */
    private ReturnImportData import_termine_db(JSONArray terminJsonArray, String kdnr, String max_lastupdate) {
        ReturnImportData retVal = new ReturnImportData();
        long result = 0;
        try {
            List<DbDataUpdate> dataUpdates = sinternaldao.getDataUpdates(kdnr, "TERMINE");
            boolean insert = true;
            // Each pass overwrites insert, so only the last stored DataUpdate entry for this kdnr
            // decides. The markers are compared as exact strings, with no date parsing.
            if (dataUpdates.size() > 0) {
                for (int cpt=0; cpt<dataUpdates.size(); cpt++) {
                    insert = !(dataUpdates.get(cpt).lastupdate.contentEquals(max_lastupdate));
                }
            }
            // The old rows are deleted and the marker is set before any new row is written. If a
            // later entry fails, the marker still says the import is current, and the next call
            // with the same max_lastupdate skips the rebuild.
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
                    // Entries without an "id" are dropped silently. An empty array still wipes
                    // every appointment for the kdnr.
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
                            // Every row gets the batch marker, not a per-entry lastupdate, so all
                            // rows of one kdnr share one value.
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
        // The returned value is discarded. Callers read the changes from retVal themselves.
        retVal.getChanged();
        return retVal;
    }

}

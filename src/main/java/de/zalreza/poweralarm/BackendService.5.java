package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.DbFeedback;
import de.zalreza.poweralarm.dao.DbFmsGruppe;
import de.zalreza.poweralarm.dao.DbStatusGruppe;
import de.zalreza.poweralarm.dao.DbTriggerAlarm;
import de.zalreza.poweralarm.dao.InternalDao;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendService extends Service {
    private CryptoClass crypto = null;
    /**
     * This DAO is static and shared. It must be set before any import method runs, because each
     * method dereferences it without a check.
     */
    public static InternalDao sinternaldao = null;

    /**
     * Syncs the local encrypted trigger alarm table against the server array. New ids are
     * inserted, and known ids are rewritten when their stored lastupdate differs from the one
     * passed in. Errors are logged and never thrown, so the caller always gets a result object.
     */
    private ReturnImportData import_triggeralarm_db(JSONArray triggeralarms, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // This is a snapshot of all local trigger alarms taken once before the loop. Rows
            // inserted during this call are not in it.
            List<InternalDao.TriggerAlarmIndex> lai = sinternaldao.getAllLastUpdateTriggerAlarms();
            JSONObject obj = null;
            boolean update = false;
            // The section timestamp for TRIGGERALARMS is stored before any record is processed. It
            // is written even if later records fail.
            setDataUpdate(kdnr, "TRIGGERALARMS", lastupdate);
            ArrayList<String> remoteIds = new ArrayList<>();

            // Each element is handled on its own. A bad element is logged and skipped, and the
            // rest of the array is still imported.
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
                        // The update flag is reset for every record because it is declared outside
                        // the loop.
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
                            boolean isin = false;
                            if (lai.size() > 0) {
                                for (int ii = 0; ii < lai.size(); ii++) {
                                    InternalDao.TriggerAlarmIndex tmp = lai.get(ii);
                                    if (tmp.id.equals(id)) {
                                        isin = true;
                                        // An empty stored lastupdate always forces a rewrite of
                                        // the row, even when the incoming lastupdate is also
                                        // empty.
                                        if (tmp.lastupdate.equals("")) {
                                            update = true;
                                        }
                                        // A row counts as changed whenever the stored lastupdate
                                        // differs from the incoming value in either direction, so
                                        // a rollback on the server is also written locally.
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
                                // The plain JSON text is never stored. Each record is kept as an
                                // encrypted blob plus its IV, and both are written together so a
                                // row can be decrypted later. If encryption fails, both stay null
                                // and the row is still written with null blob and iv.
                                cryptoData dbdata = crypto.encryptBytesLocalDb(dataBytes);
                                dataEncryptBytes = dbdata.getDataBase64();
                                iv = dbdata.getIvBase64();
                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "CryptoClass(): " + e.getMessage(), e);
                            }
                            // A new id gets an insert only. A known id reaches here only with
                            // update set, so each record takes exactly one of the two write paths.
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
        // Observers of READ_DB_TRIGGERALARM are notified only when this call recorded a change. An
        // import with nothing new sends no broadcast.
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
     * Replaces all feedbacks for one kdnr when the section lastupdate has changed. Otherwise it
     * returns an empty result without touching the table.
     */
    private ReturnImportData import_feedbacks_db(JSONArray feedbacks, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // only delete and insert when lastupdate changed
            boolean deleteAndInsert = true;
            List<DbDataUpdate> dbdata = sinternaldao.getDataUpdates(kdnr, "FEEDBACKS");
            if (dbdata.size() > 0) {
                for (int i = 0; i < dbdata.size(); i++) {
                    DbDataUpdate tmp = dbdata.get(i);
                    // Every stored FEEDBACKS entry for this kdnr is compared in turn, and the flag
                    // is overwritten each time. With several rows, only the last row in list order
                    // decides whether the import is skipped.
                    if (tmp.lastupdate.contentEquals(lastupdate)) {
                        deleteAndInsert = false;
                        Log.d(this.getClass().getName(), "import_feedbacks_db lastupdate ok:" + lastupdate);
                    } else {
                        deleteAndInsert = true;
                        Log.d(this.getClass().getName(), "import_feedbacks_db lastupdate NOT ok:" + lastupdate);
                    }
                }
                // The early return happens only when rows exist and the last one matched. With no
                // stored entry, the full delete and reinsert always runs.
                if (!deleteAndInsert) return ret;
            }
            // Feedbacks are replaced as a whole set, not merged per id. All rows for this kdnr are
            // removed before the new set is inserted. If the loop below fails part way, the table
            // holds only the records inserted so far.
            sinternaldao.deleteAllFeedbacksKDNR(kdnr);
            ret.setDeleteAndInsert();
            // The new lastupdate is recorded before any insert runs. A later call with the same
            // value will then skip, even if this run inserted only part of the set.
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
                            // Every imported feedback starts at position "0". The JSON carries no
                            // ordering value that is used here.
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
     * Syncs FMS groups for one kdnr using each record's own lastupdate. Local groups missing from
     * the server array are deleted.
     */
    private ReturnImportData import_fmsgruppen_db(JSONArray fmsgruppen, String kdnr) {
        ReturnImportData ret = new ReturnImportData();
        try {
            // The local index is restricted to this kdnr, so the deletion pass cannot touch groups
            // that belong to another kdnr.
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
                            // Here lastupdate is taken per record from the JSON, not per call.
                            // optString returns an empty string when the key is missing, and an
                            // empty value counts as a change against any stored non-empty value.
                            String lastupdate = obj.optString("lastupdate");
                            // The id is recorded before the change check. Unchanged records
                            // therefore stay in remoteIds and survive the deletion pass below.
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
     * Syncs status groups for one kdnr against a single section lastupdate. Local groups missing
     * from the server array are deleted.
     */
    private ReturnImportData import_statusgruppen_db(JSONArray statusgroups, String kdnr, String lastupdate) {
        ReturnImportData ret = new ReturnImportData();
        try {
            List<InternalDao.StatusgruppenIndex> lai = sinternaldao.getAllLastUpdateStatusgruppen(kdnr);
            JSONObject obj = null;
            boolean update = false;
            // The section timestamp is stored under the key "STATUSDETAILS", not under a status
            // group name. Readers of getDataUpdates must use the same key.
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
                            // As with FMS groups, the id is collected before the unchanged-record
                            // continue, so kept records are protected from deletion.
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

}

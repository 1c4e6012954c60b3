package de.zalreza.poweralarm;

import android.app.Service;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.zalreza.poweralarm.dao.DbDataUpdate;
import de.zalreza.poweralarm.dao.DbEvent;
import de.zalreza.poweralarm.dao.DbFmsGruppe;
import de.zalreza.poweralarm.dao.DbKdnr;
import de.zalreza.poweralarm.dao.DbStatusGruppe;
import de.zalreza.poweralarm.dao.DbTerminGruppe;
import de.zalreza.poweralarm.dao.DbTriggerAlarm;
import de.zalreza.poweralarm.dao.InternalDao;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendService extends Service {
    public static InternalDao sinternaldao;
    private CryptoClass crypto = null;
    Lock kdnr_export_lock = new ReentrantLock();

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
            PowerAlarm.kunden.clear();
            if(list.size() > 0){
                int anzahl_records = list.size();
                DbKdnr dbKdnr = null;
                for(int i=0; i < anzahl_records; i++){
                    dbKdnr = list.get(i);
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
        kdnr_export_lock.unlock();
        return datenvorhanden;
    }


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
            }catch(Exception e){
                Log.e(getClass().getName(), "broadcast export_events_array Error:" + e.getMessage());
                logError("broadcast export_events_array Error:" + e.getMessage());
            }
        }catch (Exception e){
            Log.e(getClass().getName(), "export_events_array Error:" + e.getMessage());
            logError("export_events_array Error:" + e.getMessage());
        }
    }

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

}

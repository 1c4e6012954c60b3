/*
 * Receives geofence transition broadcasts, takes the kdnr prefix of each triggering geofence's
 * request id, and queues one background job per geofence that reports a status to the server.
 * onReceive sends enter and dwell to onEnteredGeofences and exit to onExitedGeofences, which pass
 * PowerAlarm.geofence_status_2 or geofence_status_6 to sendStatusToServer. Errors go to Logcat
 * and, through logError, to ErrorLoggingService using the context saved by onReceive.
 */
package de.zalreza.poweralarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive; logError depends on it, so the other methods only work
     * after onReceive has stored it.
     */
    Context mcontext;
    @Override
    public void onReceive(Context context, Intent intent){
        Log.d(getClass().getName(), "onReceive");
        mcontext = context;

        try{
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            // A null event skips all reporting silently; an event with an error is logged and also
            // skips reporting.
            if(geofencingEvent != null && !geofencingEvent.hasError()){
                int transitionType = geofencingEvent.getGeofenceTransition();
                Log.d(getClass().getName(), "geofenceTransition:"+String.valueOf(transitionType));
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Ids are copied in trigger order, because one event can cover several geofences
                // and each gets its own status job.
                String[] triggeringGeofencesIdsList = new String[triggeringGeofences.size()];
                for(int i = 0; i < triggeringGeofences.size(); i++){
                    triggeringGeofencesIdsList[i] = triggeringGeofences.get(i).getRequestId();
                }

                if(transitionType == Geofence.GEOFENCE_TRANSITION_ENTER){
                    Log.d(getClass().getName(), "GEOFENCE_TRANSITION_ENTER");
                    onEnteredGeofences(triggeringGeofencesIdsList);
                } else if(transitionType == Geofence.GEOFENCE_TRANSITION_DWELL){
                    Log.d(getClass().getName(), "GEOFENCE_TRANSITION_DWELL");
                    onEnteredGeofences(triggeringGeofencesIdsList);
                } else if(transitionType == Geofence.GEOFENCE_TRANSITION_EXIT){
                    Log.d(getClass().getName(), "GEOFENCE_TRANSITION_EXIT");
                    onExitedGeofences(triggeringGeofencesIdsList);
                }
            } else if(geofencingEvent != null && geofencingEvent.hasError()){
                String errorMessage  = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
                Log.e(getClass().getName(), errorMessage);

                logError("ERROR geofencingEvent:"+errorMessage);
            }
        } catch (Exception e){
            // toString falls back to a placeholder if the message is null, so logError is still
            // reached.
            Log.e(getClass().getName(), Objects.toString(e.getMessage(), "error==null"));
            logError("ERROR onReceive:"+e.getMessage());
        }
    }

    protected void onEnteredGeofences(String[] geofenceIds){
        Log.d(getClass().getName(),"onEnteredGeofences");
        try{
            // An exception for one id leaves the loop, so later ids in the same event get no
            // status job.
            for(String id:geofenceIds){
                String kdnr = extractKdnr(id);
                Log.d(getClass().getName(),"onEnteredGeofences:"+kdnr);
                sendStatusToServer(PowerAlarm.geofence_status_2, kdnr);
            }
        } catch(Exception e){
            Log.e(getClass().getName(),"onEnteredGeofences Error:"+e.getMessage());
            logError("onEnteredGeofences Error:"+e.getMessage());
        }
    }

    protected void onExitedGeofences(String[] geofenceIds){
        Log.d(getClass().getName(),"onExitedGeofences");

        try{
            // Same loop as on enter but with the exit status; a failing id stops the rest here
            // too.
            for(String id:geofenceIds){
                String kdnr = extractKdnr(id);
                Log.d(getClass().getName(),"onExitedGeofences:"+kdnr);
                sendStatusToServer(PowerAlarm.geofence_status_6, kdnr);
            }
        } catch(Exception e){
            Log.e(getClass().getName(),"onExitedGeofences Error:"+e.getMessage());
            logError("onExitedGeofences Error:"+e.getMessage());
        }
    }

    /**
     * Returns the text before the first pipe: "4711|abc" gives "4711", an id without a pipe is
     * returned whole, and "|abc" gives an empty string.
     */
    private String extractKdnr(String Kdnr){
        String kdnr = "";

        // Geofence-ID beginnt mit der kdnr, getrennt durch |
        String[] arrUid = Kdnr.split(Pattern.quote("|"));
        // Needed because String.split drops trailing empty parts: an id of only "|" splits into an
        // empty array, and the method then returns "".
        if (arrUid.length > 0){
            kdnr = arrUid[0];
        }
        return kdnr;
    }

    private void sendStatusToServer(String status, String kdnr){
        try{
            // The worker reads these three keys; on this path the geofence key is always set to
            // "1".
            Data data = new Data.Builder()
                    .putString("de.zalreza.poweralarm.PARAMETER_KDNR", kdnr)
                    .putString("de.zalreza.poweralarm.PARAMETER_STATUS", status)
                    .putString("de.zalreza.poweralarm.PARAMETER_GEOFENCE", "1")
                    .build();

            OneTimeWorkRequest setGeofenceStatusWorker = new OneTimeWorkRequest.Builder(SetGeofenceStatusWorker.class).setInputData(data).build();
            // Enqueueing only schedules the job; the server call runs later in the worker, so a
            // failure there never reaches the catch below.
            WorkManager.getInstance().enqueue(setGeofenceStatusWorker);
        } catch(Exception e){
            Log.e(getClass().getName(),"sendStatusToServer Error:"+e.getMessage());
            logError("sendStatusToServer Error:"+e.getMessage());
        }
    }
    /**
     * Sends the message and this class name to ErrorLoggingService through an explicit intent with
     * the ACTION_INSERT_DATA action; if starting the service fails, the message reaches Logcat
     * only.
     */
    private void logError(String data){
        try{
            Intent intent = new Intent(mcontext, ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", data);
            intent.putExtra("DATA_CLASSNAME", getClass().getName());
            mcontext.startService(intent);
        } catch (Exception e){
            Log.e(getClass().getName(), Objects.toString(e.getMessage(), "log error==null"));
        }
    }
}

/*
 * Handles geofence commands for the HMS location kit. A started intent names its command by
 * carrying ACTION_GEOFENCE_ADD, _DELETE or _RELOAD as an extra key, along with kdnr and status
 * string extras, and onStartCommand dispatches on that key before queuing the intent for the
 * worker thread. getGeofencingRequestKDNR turns one kdnr/status pair into a round geofence whose
 * centre and radius come from PowerAlarm. getGeofencePendingIntent lazily builds and caches the
 * PendingIntent that routes geofence events to GeofenceTransitionsIntentService.
 */
package de.zalreza.poweralarm.hms;

import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;

import de.zalreza.poweralarm.ErrorLoggingService;
import de.zalreza.poweralarm.GeofenceTransitionsIntentService;
import de.zalreza.poweralarm.PowerAlarm;

import java.util.ArrayList;
import java.util.List;

public class HMSGeofenceSetupService extends IntentService {
    /**
     * Rebuilt on every getGeofencingRequestKDNR call; it is cleared first, so it holds at most one
     * geofence after each call.
     */
    private List<Geofence> geofenceList = new ArrayList<>();
    /**
     * Created on first use by getGeofencePendingIntent and reused for the lifetime of this service
     * instance.
     */
    private PendingIntent geofencePendingIntent;

    /**
     * The command constants are tested as extra keys with hasExtra, not compared with the intent's
     * action, so a sender must put the chosen constant as an extra name.
     */
    public static final String ACTION_GEOFENCE_ADD = "de.zalreza.poweralarm.GEOFENCE_ADD";
    public static final String ACTION_GEOFENCE_DELETE = "de.zalreza.poweralarm.GEOFENCE_DELETE";
    public static final String ACTION_GEOFENCE_RELOAD = "de.zalreza.poweralarm.GEOFENCE_RELOAD";
    public static final String PARAMETER_KDNR = "de.zalreza.poweralarm.PARAMETER_KDNR";
    public static final String PARAMETER_STATUS = "de.zalreza.poweralarm.PARAMETER_STATUS";

    public HMSGeofenceSetupService() {
        super("GeofenceSetupService");
    }

    public void onCreate() {
        super.onCreate();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(this.getClass().getName(),"onStartCommand");
        // The system passes null when it restarts the service after its process was killed;
        // returning here skips super.onStartCommand, so nothing is queued for onHandleIntent.
        if (intent==null) {
            Log.e(this.getClass().getName(),"onStartCommand intent==null");
            return Service.START_STICKY;
        }

        // Checks run in the order ADD, DELETE, RELOAD, so an intent carrying several command keys
        // is treated as the first one matched.
        if (intent.hasExtra(ACTION_GEOFENCE_ADD)) {
            Log.d(this.getClass().getName(),"ACTION_GEOFENCE_ADD");
            String kdnr=intent.getStringExtra(PARAMETER_KDNR);
            String status=intent.getStringExtra(PARAMETER_STATUS);

        } else if (intent.hasExtra(ACTION_GEOFENCE_DELETE)) {
            Log.d(this.getClass().getName(),"ACTION_GEOFENCE_DELETE");
            String kdnr=intent.getStringExtra(PARAMETER_KDNR);
            String status=intent.getStringExtra(PARAMETER_STATUS);

        } else if (intent.hasExtra(ACTION_GEOFENCE_RELOAD)) {
            Log.d(this.getClass().getName(),"ACTION_GEOFENCE_RELOAD");
            String kdnr=intent.getStringExtra(PARAMETER_KDNR);
            String status=intent.getStringExtra(PARAMETER_STATUS);
        }
        // super.onStartCommand queues the intent for onHandleIntent on the worker thread;
        // returning START_NOT_STICKY instead of super's result means the system does not recreate
        // the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return Service.START_NOT_STICKY;

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(this.getClass().getName(),"onHandleIntent");
    }

    /**
     * Starts ErrorLoggingService with the message and this class name; an exception from starting
     * that service is caught and written to Logcat instead.
     */
    private void logError(String data) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", data);
            intent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(intent);

        } catch (Exception ex) {
            Log.e(this.getClass().getName(), ex.getMessage());
        }
    }

    private GeofenceRequest getGeofencingRequestKDNR(String geofence_kdnr, String geofence_status) {
        Log.d(this.getClass().getName(),String.format("getGeofencingRequestKDNR count:%d",geofenceList.size()));
        // The id joins kdnr and status with a pipe, so kdnr "4711" and status "2" give "4711|2".
        // HMSGeofenceTransitionsIntentService.extractKdnr splits on the same pipe to recover the
        // kdnr.
        String requestId = geofence_kdnr + "|" + geofence_status;

        geofenceList.clear();

        Log.d(this.getClass().getName(),"geofence KDNR=>" + geofence_kdnr + " Status:" + geofence_status + " RequestID:[" + requestId+"]");
        Log.d(this.getClass().getName(),String.format("getGeofencingRequest use Lat: %.5f  Long: %.5f Radius: %d",PowerAlarm.get_geofencing_lat(getBaseContext(), geofence_kdnr), PowerAlarm.get_geofencing_long(getBaseContext(), geofence_kdnr), PowerAlarm.get_geofencing_radius(getBaseContext(), geofence_kdnr)));
        // Centre and radius are looked up per kdnr in PowerAlarm, and the dwell delay is 2000
        // milliseconds.
        geofenceList.add(new Geofence.Builder().setUniqueId(requestId).setRoundArea(PowerAlarm.get_geofencing_lat(this, geofence_kdnr), PowerAlarm.get_geofencing_long(this, geofence_kdnr), PowerAlarm.get_geofencing_radius(this, geofence_kdnr)).setDwellDelayTime(2000).build());
        Log.d(this.getClass().getName(),String.format("ENDE getGeofencingRequestKDNR count:%d",geofenceList.size()));
        return null;
    }
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        Log.d(this.getClass().getName(), "getGeofencePendingIntent");
        if (geofencePendingIntent != null) {
            Log.d(this.getClass().getName(), "getGeofencePendingIntent => null");
            return geofencePendingIntent;
        }

        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes the system match an existing PendingIntent
        // for this target and replace its extras, rather than keep a second one.
        geofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d(this.getClass().getName(), "getGeofencePendingIntent => neu erzeugt");
        return geofencePendingIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Registers and removes one circular Google Play services geofence per kdnr and status, using the
 * center and radius stored through PowerAlarm. onStartCommand picks the work by which action extra
 * is present: add, delete, or reload (remove then add). The request ID is kdnr|status, built the
 * same way in remove_geofence and getGeofencingRequestKDNR, so a removal targets the fence that
 * was added. Transitions are delivered through a cached PendingIntent to
 * GeofenceBroadcastReceiver. Task results are only logged, while exceptions thrown during setup
 * are also forwarded to ErrorLoggingService.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeofenceSetupService extends IntentService {
    // parameter activity
    public static final String ACTION_GEOFENCE_ADD = "de.zalreza.poweralarm.GEOFENCE_ADD";
    public static final String ACTION_GEOFENCE_DELETE = "de.zalreza.poweralarm.GEOFENCE_DELETE";
    public static final String ACTION_GEOFENCE_RELOAD = "de.zalreza.poweralarm.GEOFENCE_RELOAD";
    public static final String PARAMETER_KDNR = "de.zalreza.poweralarm.PARAMETER_KDNR";
    public static final String PARAMETER_STATUS = "de.zalreza.poweralarm.PARAMETER_STATUS";

    /**
     * A new client is fetched on every add and remove.
     */
    private GeofencingClient geofencingClient;
    // Liste überlebt im Service
    private List<Geofence> geofenceList = new ArrayList<>();
    /**
     * Created on first use and reused for the lifetime of this service instance.
     */
    private PendingIntent geofencePendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    public GeofenceSetupService() {
        super("GeofenceSetupService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(getClass().getName(), "onCreate");
    }

    /**
     * All work happens here on the calling thread before the base class queues the intent;
     * onHandleIntent only logs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getName(), "onStartCommand");

        // A null intent, as on a restart by the system, is only logged.
        if(intent == null) {
            Log.e(getClass().getName(), "onStartCommand intent==null");
            return START_STICKY;
        }

        // Keys are tested in the order add, delete, reload, and only the first match runs.
        if(intent.hasExtra(ACTION_GEOFENCE_ADD)) {
            Log.d(getClass().getName(), "ACTION_GEOFENCE_ADD");
            insert_geofence(intent.getStringExtra(PARAMETER_KDNR), intent.getStringExtra(PARAMETER_STATUS));
        }
        else if (intent.hasExtra(ACTION_GEOFENCE_DELETE)){
            Log.d(getClass().getName(), "ACTION_GEOFENCE_DELETE");
            remove_geofence(intent.getStringExtra(PARAMETER_KDNR),intent.getStringExtra(PARAMETER_STATUS));
        }
        else if (intent.hasExtra(ACTION_GEOFENCE_RELOAD)){
            Log.d(getClass().getName(), "ACTION_GEOFENCE_RELOAD");
            String kdnr = intent.getStringExtra(PARAMETER_KDNR);
            String status = intent.getStringExtra(PARAMETER_STATUS);
            // The removal clears the old kdnr|status fence so the add brings in the current stored
            // center and radius; both calls return Tasks, and the add does not wait for the
            // removal to finish.
            remove_geofence(kdnr, status);
            insert_geofence(kdnr, status);
        }
        super.onStartCommand(intent, flags, startId);
        // After handling, the system is told not to restart the service for this command if it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getName(), "onHandleIntent");
    }

    /**
     * Hands the message and class name to ErrorLoggingService; a failure to start that service is
     * only written to the log.
     */
    private void logError(String ErrorMessage) {
        // Logging
        try {
            Intent i = new Intent(getBaseContext(), ErrorLoggingService.class);
            i.setAction("ACTION_INSERT_DATA");
            i.putExtra("DATA_INSERT_DATA", ErrorMessage);
            i.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(i);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    private void insert_geofence(final String kdnr, final String status){
        Log.d(getClass().getName(), "geofence aktiv");

        try {
            // The background permission is only logged; registration depends on fine location
            // alone.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d(getClass().getName(), "ACCESS_BACKGROUND_LOCATION OK");
            } else {
                Log.e(getClass().getName(), "ACCESS_BACKGROUND_LOCATION MISSING");
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // client für Geofencing erzeugen
                geofencingClient = LocationServices.getGeofencingClient(this);
                // Geofencing starten
                geofencingClient.addGeofences(getGeofencingRequestKDNR(kdnr, status), getGeofencePendingIntent())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Log.d(getClass().getName(), "addGeofences onSuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(getClass().getName(), "addGeofences Error:" + e.getMessage());
                            }
                        });
                Log.d(getClass().getName(), "starte Geofences");
            } else {
                Log.d(getClass().getName(), "geo KEINE RECHTE");
            }
        } catch (Exception e) {
            // Any exception from building the request or calling the client is logged and
            // forwarded to ErrorLoggingService.
            Log.e(getClass().getName(), "geo FEHLER:" + e.getMessage());
            logError(e.getMessage());
        }
    }

    // entferne geofence von diesem client
    private void remove_geofence(final String kdnr, final String status){
        // With kdnr "A1" and status "2" the ID is "A1|2"; it must match the ID built in
        // getGeofencingRequestKDNR, or the wrong fence (or none) is removed.
        final List<String> triggerId = Arrays.asList(kdnr+"|"+status);
        Log.d(getClass().getName(), "stop_geofence RequestID:["+triggerId+"]");
        try {
            // Without fine location nothing is removed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // client für Geofencing neu erzeugen
                geofencingClient = LocationServices.getGeofencingClient(this);
                 // Geofencing stoppen
                geofencingClient.removeGeofences(triggerId)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Log.d(getClass().getName(), "removeGeofences onSuccess");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(getClass().getName(), "removeGeofences Error:" + e.getMessage());
                            }
                        });
                Log.d(getClass().getName(), "stop_geofence Geofences");
            } else {
                Log.d(getClass().getName(), "geo KEINE RECHTE");
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "remove_geofence Error:"+e.getMessage());
            logError( "remove_geofence Error:"+e.getMessage());
        }
    }

    // Geofencing Request für angefragte kdnr
    private GeofencingRequest getGeofencingRequestKDNR(String geofence_kdnr, String geofence_status) {
        Log.d(getClass().getName(), String.format("getGeofencingRequestKDNR count:%d",geofenceList.size()));

        final String geofence_RequestId = geofence_kdnr+"|"+geofence_status;

        // Clearing first makes every request carry exactly one fence, so fences added earlier by
        // this instance are not registered again.
        geofenceList.clear();

        Log.d(getClass().getName(), "geofence KDNR=>" + geofence_kdnr + " Status:"+geofence_status+" RequestID:["+geofence_RequestId+"]");
        // Lat, long and radius are read again at build time, so the request uses whatever confirm
        // last stored.
        Log.d(getClass().getName(), String.format( "getGeofencingRequest use Lat: %.5f  Long: %.5f Radius: %d"
                                                ,PowerAlarm.get_geofencing_lat(getBaseContext(), geofence_kdnr )
                                                ,PowerAlarm.get_geofencing_long(getBaseContext(), geofence_kdnr )
                                                ,PowerAlarm.get_geofencing_radius(getBaseContext(), geofence_kdnr )));
        // Geofence zur Liste hinzufügen
        Geofence geofence = new Geofence.Builder()
                .setRequestId(geofence_RequestId)
                .setCircularRegion(PowerAlarm.get_geofencing_lat(this, geofence_kdnr), PowerAlarm.get_geofencing_long(this, geofence_kdnr), PowerAlarm.get_geofencing_radius(this, geofence_kdnr))
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(10000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        // The fence never expires, so it stays until it is removed; enter and exit transitions are
        // both reported, and the loitering delay is 10000 ms.
        geofenceList.add(geofence);

        // zum erzeugen des GeofencingRequest
        // Ausgewähltes Geofence ist in der Liste
        // dieses wird zum Triggern verwendet
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Notification if already in Geofence
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        // The list holds only the fence built above, so the request covers just this kdnr and
        // status.
        builder.addGeofences(geofenceList);

        Log.d(getClass().getName(), String.format("ENDE getGeofencingRequestKDNR count:%d",geofenceList.size()));
        return builder.build();
    }

    private boolean checkPermissions(){
        return ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ) ;
    }
    // Triggert den Broadcasting des Receivers
    private PendingIntent getGeofencePendingIntent() {
        // Request code 0 and a fixed Intent give one PendingIntent for every kdnr, so a single
        // receiver handles all fences. FLAG_UPDATE_CURRENT updates an existing one, and
        // FLAG_MUTABLE lets Play services attach the transition data.
        Log.d(getClass().getName(), "getGeofencePendingIntent");
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null ) {
            Log.d(getClass().getName(), "getGeofencePendingIntent => null");
            // The cached instance is returned, so later adds reuse the same PendingIntent.
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Log.d(getClass().getName(), "getGeofencePendingIntent => neu erzeugt");
        return geofencePendingIntent;
    }
}

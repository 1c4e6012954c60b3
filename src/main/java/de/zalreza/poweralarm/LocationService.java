/*
 * Tracks the device location through the fused location client and reports its state to the rest
 * of the app as in-process broadcasts: online, offline, no rights, position error, and coordinate
 * updates. onCreate registers a receiver for location-mode changes and then calls checkLocation.
 * checkLocation, which also runs on every mode change, drops the previous subscription, builds a
 * fresh callback and client, and hands off to onWork. onWork checks permission and location mode,
 * broadcasts the matching status, and subscribes the callback. The callback shares old_location
 * across calls to drop repeated fixes. When the geofence preference is on, failures also raise a
 * user notification.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;

import java.util.Date;

/**
 * The GoogleApiClient callbacks at the end have empty bodies, so locations reach this service only
 * through the fused-client callback built in checkLocation.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_INTERVAL = 1000 * 5; // 5 seconds
    /**
     * Error codes passed to checkGeofenceActiv, which uses them to choose the notification text.
     */
    private static final Integer LOCATION_ERROR_NORIGHTS =1;
    private static final Integer LOCATION_ERROR_OFFLINE =2;
    // Declaring a Location Manager
    protected LocationManager locationManager;
    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    /**
     * Replaced on each checkLocation call, and read again in onDestroy to unsubscribe, so it must
     * always hold the callback currently registered with fusedLocationClient.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Set from getBestProvider with an empty Criteria and enabledOnly false, so it may name a
     * provider that is switched off.
     */
    private String provider;

    /**
     * The last fix that was broadcast, kept across callbacks and across re-subscriptions so a fix
     * equal to it is not sent twice.
     */
    private Location old_location;

    /**
     * The receiver is registered with the service context, so it sees the system broadcast for
     * this action.
     */
    private final IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                Log.d(this.getClass().getName(),"MODE_CHANGED_ACTION");
                // Each mode change removes the previous request, rebuilds the callback and
                // requests updates again.
                checkLocation();

            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        if (fusedLocationClient != null && locationCallback != null) {
            // Without this the fused client would keep delivering results to a callback of a
            // destroyed service.
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the first checkLocation, so a mode change during startup still
        // triggers a re-subscription.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        checkLocation();

    }

    /**
     * Hands the message and this class name to ErrorLoggingService as a start-service intent; a
     * failure to start it is only logged, so reporting an error never throws back into the
     * broadcast code.
     */
    private void logError(String data){
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", data);
            intent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(intent);
        }
        catch (Exception e){
            Log.e(getClass().getName(),e.getMessage());
        }
    }
    /**
     * Creates a new callback and client on every call. The earlier callback is removed from the
     * fused client before the field is overwritten.
     */
    private void checkLocation(){
        // Without this removal, each mode change would leave the old callback subscribed, and
        // every fix would be broadcast once per leftover callback.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                // Availability changes are not forwarded; only actual results produce broadcasts.
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {

                // Reports offline and returns without touching old_location, so the next real fix
                // is still treated as new.
                if (locationResult == null) {
                    try {
                        Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_OFFLINE");

                        LocalBroadcastManager.getInstance(LocationService.this.getBaseContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError(e.getMessage());
                    }
                    return;
                }
                // A batch can hold several fixes; each new one sends ONLINE followed by UPDATE.
                // Coordinates are narrowed to float, so a latitude near 52 keeps about six decimal
                // places, roughly half a metre.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        if (!location.equals(old_location)) {
                            // Stored before broadcasting, so a fix whose broadcast fails is still
                            // treated as already seen.
                            old_location = location;
                            try {
                                Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_ONLINE");
                                LocalBroadcastManager.getInstance(LocationService.this.getBaseContext()).sendBroadcast(intent);
                                intent = new Intent("de.zalreza.poweralarm.LOCATION_UPDATE");
                                intent.putExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", (float) old_location.getLatitude());
                                intent.putExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", (float) old_location.getLongitude());
                                LocalBroadcastManager.getInstance(LocationService.this.getBaseContext()).sendBroadcast(intent);

                            } catch (Exception e) {
                                Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                                logError(e.getMessage());
                            }

                        }
                    } else {
                        Log.d(this.getClass().getName(), "onLocationChanged 2 == null");
                    }
                }
            }

        };

        // A new client on every call; the removal above used the client from the previous call.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        onWork();
    }

    /**
     * Runs once per checkLocation. It branches on permission, reports mode and last-known
     * position, and then subscribes locationCallback. Any exception on the way is reported as
     * LOCATION_NORIGHTS.
     */
    protected void onWork(){
        try{

            // Without fine-location permission nothing is subscribed; the else branch only
            // broadcasts LOCATION_NORIGHTS and may notify.
            if (ContextCompat.checkSelfPermission(LocationService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // A LOCATION_MODE of 0 means location is off, and a missing setting also reads as
                // 0. Even when offline, the code below still builds the request and subscribes, so
                // updates start once the mode changes.
                if (android.provider.Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) == 0) {
                    Log.d(this.getClass().getName(), "Location offline");
                    try {
                        Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_OFFLINE");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                        checkGeofenceActiv(LOCATION_ERROR_OFFLINE);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError(e.getMessage());
                    }
                } else {
                    Log.d(this.getClass().getName(), "Location online");
                    try {
                        Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_ONLINE");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError(e.getMessage());
                    }
                }

                Criteria criteria = new Criteria();

                // Criteria with no requirements simply picks a provider by the manager's own
                // ranking.
                provider = locationManager.getBestProvider(criteria, false);

                // A null last-known position only sends POSITION_ERROR with 0,0 coordinates; the
                // subscription below still goes ahead.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    Log.e(this.getClass().getName(), "location==null");

                    try {
                        Intent intent = new Intent("de.zalreza.poweralarm.POSITION_ERROR");
                        intent.putExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", 0.0F);
                        intent.putExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", 0.0F);
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                        logError(e.getMessage());
                    }

                }

                // getting GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // getting network status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Asks for high-accuracy fixes about every 700 ms, without holding back the first
                // result while waiting for an accurate one.
                LocationRequest.Builder PARAB = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY,
                                700L)
                        .setWaitForAccurateLocation(false);

                LocationRequest LR = PARAB.build();
                LocationSettingsRequest.Builder builderBALANCED_POWER_ACCURACY = new LocationSettingsRequest.Builder()
                        .addLocationRequest(LR);

                SettingsClient client = LocationServices.getSettingsClient(this);
                client.checkLocationSettings(builderBALANCED_POWER_ACCURACY.build());
                // With a null Looper, results are delivered on the calling thread's looper, which
                // here is the service's main thread.
                fusedLocationClient.requestLocationUpdates(LR,
                        locationCallback,

                        null /* Looper */);
            }else  {
                Log.d(this.getClass().getName(), "keine Rechte");
                try {
                    Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_NORIGHTS");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + e.getMessage());
                    logError(e.getMessage());
                }
                // Permission failures notify the user only when the geofence preference is set.
                checkGeofenceActiv(LOCATION_ERROR_NORIGHTS);
            }

        }catch (Exception e){
            // Any exception in onWork, including a failure unrelated to permissions, ends up
            // reported as LOCATION_NORIGHTS.
            Log.e(this.getClass().getName(),"getLocation Error:" + e.getMessage());
            try {
                Intent intent = new Intent("de.zalreza.poweralarm.LOCATION_NORIGHTS");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            } catch (Exception e1) {
                Log.e(this.getClass().getName(), "broadcast Error:" + e1.getMessage());
                logError(e1.getMessage());
            }
        }

    }

    /**
     * Reads use_gps_geofence, which defaults to false; only when it is true does an error code
     * become a German notification text. Codes other than the two known ones produce nothing.
     */
    private void checkGeofenceActiv(Integer error) {
        boolean isGeofenceActive = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("use_gps_geofence", false);
        if (isGeofenceActive){
            if(error==LOCATION_ERROR_NORIGHTS)
                sendLocalMessage("App hat keine ausreichenden Rechte");
            else if (error==LOCATION_ERROR_OFFLINE)
                sendLocalMessage("App hat keine Standort-Rechte");
        }
    }
    private void sendLocalMessage(String sMessage){
        Log.d(this.getClass().getName(),"sendLocalMessage=>"
                +sMessage);
        String CHANNEL_ID=getString(R.string.default_notification_channel_info_id);
        try{
            // Seconds since the epoch, wrapped into int range. For example, 5,000,000,000,000 ms
            // gives 5,000,000,000 s, which mod 2,147,483,647 is 705,032,706. Two messages within
            // the same second share an id, so the later one replaces the earlier.
            int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.default_app_logo_trans_256x256)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.default_app_logo_bmp512x512))
                    .setContentTitle("Geofence Fehler")
                    .setContentText(sMessage)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(sMessage))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Show the notification
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Without notification permission the built notification is dropped silently; the
            // message survives only in the log line above.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            notificationManager.notify(notificationId, builder.build());
        }
        catch (Exception e){
            Log.e(this.getClass().getName(),"error notification:"+ e.getMessage());
        }

    }
    /**
     * Returning null means clients cannot bind; the service runs only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}

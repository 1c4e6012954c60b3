/*
 * Keeps HMS fused location updates running while the service lives and reports location state to
 * the app as local broadcasts. onCreate registers a system receiver for location-mode changes and
 * calls checkLocation. Each mode change calls checkLocation again, which drops the previous
 * callback, builds a new one and runs onWork. onWork checks the permission and location mode,
 * broadcasts LOCATION_NORIGHTS, LOCATION_OFFLINE or LOCATION_ONLINE, reports POSITION_ERROR when
 * no cached fix exists and requests updates. The callback broadcasts LOCATION_UPDATE for each new
 * position. Error states notify the user only when geofencing is enabled in preferences.
 */
package de.zalreza.poweralarm.hms;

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
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.SettingsClient;

import de.zalreza.poweralarm.ErrorLoggingService;
import de.zalreza.poweralarm.R;

import java.util.Date;

public class HMSLocationService extends Service {

    protected LocationManager locationManager;
    private String provider;
    private static final long MIN_INTERVAL = 5000; //milliseconds
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // meters
    private static final String TAG = "java.HMSLocationService";

    /**
     * Last position that was broadcast. It starts null, so the first fix always counts as new
     * because equals(null) is false.
     */
    private Location old_location;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // location error
    private static final Integer LOCATION_ERROR_NORIGHTS=1;
    private static final Integer LOCATION_ERROR_OFFLINE=2;
    /**
     * Both are replaced on each checkLocation call, and the pair is what removeLocationUpdates
     * needs to stop the previous subscription.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    @Override
    public void onDestroy() {
        Log.d(this.getClass().getName(),"onDestroy");
        // Pairs with registerReceiver in onCreate. Removing the callback stops location delivery
        // once the service is gone.
        unregisterReceiver(receiver);
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The states and positions go to the app's LocalBroadcastManager listeners. */
    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onCreate() {
        Log.d(this.getClass().getName(),"onCreate");
        super.onCreate();

        // filter and receiver are field initializers, so they exist before onCreate runs even
        // though they are declared further down. registerReceiver is not overridden, so this
        // receiver hears the system's mode-change broadcast, whereas sendBroadcast stays in-app.
        registerReceiver(receiver, filter);
        checkLocation();
    }

    private void logError(String error_msg) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", error_msg);
            intent.putExtra("DATA_CLASSNAME", this.getClass().getName());
            startService(intent);

        } catch (Exception ex) {
            Log.e(this.getClass().getName(), ex.getMessage());
        }
    }

    private final IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        /**
         * if location mode changed -> reload location
         */
        public void onReceive(Context context, Intent intent) {

            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                Log.d(this.getClass().getName(),"MODE_CHANGED_ACTION");
                checkLocation();
            }
        }
    };

    private void checkLocation() {
        // Removing the old callback first keeps a mode change from leaving two subscriptions that
        // both deliver updates. On the first call both fields are null and the removal is skipped.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                // A null result is treated as loss of location and broadcast as LOCATION_OFFLINE.
                // The sendBroadcast calls inside this anonymous callback resolve to the service's
                // override, so they also stay local.
                if (locationResult == null) {
                    // this.getClass() inside the anonymous callback names the callback's own
                    // class, so these log tags differ from the service's.
                    Log.d(this.getClass().getName(), "onLocationChanged == null");
                    try {
                        Intent local_intent = new Intent("de.zalreza.poweralarm.LOCATION_OFFLINE");
                        sendBroadcast(local_intent);
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                        logError(ex.getMessage());
                    }
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        // Only a position that differs from the last broadcast one produces
                        // LOCATION_ONLINE and LOCATION_UPDATE. old_location is set before
                        // broadcasting, so a failed broadcast is not repeated for the same
                        // position.
                        if (!location.equals(old_location)) {
                            old_location=location;
                            Log.d(this.getClass().getName(), "=> onLocationChanged:" + String.format("Koordinaten: Lat: %.5f   Long: %.5f", location.getLatitude(), location.getLongitude()));
                            try {
                                Intent local_intent = new Intent("de.zalreza.poweralarm.LOCATION_ONLINE");
                                sendBroadcast(local_intent);

                                Intent local_intent2 = new Intent("de.zalreza.poweralarm.LOCATION_UPDATE");
                                // Coordinates are narrowed to float, so receivers must read them
                                // as float extras. Near 52 degrees a float steps by about 0.000004
                                // degrees, so the fifth decimal survives but later digits may
                                // change.
                                local_intent2.putExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", (float) location.getLatitude());
                                local_intent2.putExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", (float) location.getLongitude());
                                sendBroadcast(local_intent2);
                            } catch (Exception ex) {
                                Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                                logError(ex.getMessage());
                            }
                        }
                    // Logged for every non-null position, including repeats that were not
                    // broadcast.
                    Log.d(this.getClass().getName(), "onLocationChanged:" + String.format("Koordinaten: Lat: %.5f   Long: %.5f", location.getLatitude(), location.getLongitude()));
                    }else{
                        Log.d(this.getClass().getName(), "onLocationChanged 2 == null");
                    }

                }
            }};


        // Create the FusedLocationProviderClient.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        onWork();


    }

    protected void onWork() {
        Location location;
        Log.d(this.getClass().getName(),"onWork");
        try {
            // Without ACCESS_FINE_LOCATION no update request is made; the else branch broadcasts
            // LOCATION_NORIGHTS and may notify.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // LOCATION_MODE 0 means location is off, and a missing setting defaults to 0 and
                // counts as off too. Being offline only changes the broadcast and adds the
                // notification check; the last-location lookup and the update request below still
                // run.
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0) == 0) {
                    Log.d(this.getClass().getName(), "offline");
                    try {
                        sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_OFFLINE"));
                        checkGeofenceActiv(HMSLocationService.LOCATION_ERROR_OFFLINE);
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                        logError(ex.getMessage());
                    }
                }
                else {
                    Log.d(this.getClass().getName(), "online");
                    try {
                        sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_ONLINE"));
                    } catch (Exception ex) {
                        Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                        logError(ex.getMessage());
                    }
                }
                    Criteria criteria = new Criteria();
                    // Passing false lets getBestProvider consider disabled providers too, so a
                    // provider can be returned even while location is off.
                    provider = locationManager.getBestProvider(criteria, false);
                    location = locationManager.getLastKnownLocation(provider);

                    Log.d(this.getClass().getName(), "Provider:" + provider);

                    // With no cached fix, POSITION_ERROR is broadcast with 0,0 as float
                    // coordinates, and the update request below still goes ahead.
                    if(location == null){
                        Log.e(this.getClass().getName(), "location==null");
                        try {
                            Intent local_intent = new Intent("de.zalreza.poweralarm.POSITION_ERROR");
                            local_intent.putExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", (float) 0);
                            local_intent.putExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", (float) 0);
                            sendBroadcast(local_intent);
                        } catch (Exception ex) {
                            Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                            logError(ex.getMessage());
                        }
                    }

                // get GPS status
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // get network provider status
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // Requests updates at a 5000 ms interval with high accuracy, filtered to movements
                // of at least 10 meters, using the constants at the top of the class.
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(MIN_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

                builder.addLocationRequest(mLocationRequest);
                LocationSettingsRequest locationSettingsRequest = builder.build();

                // Check whether location settings are satisfied
                SettingsClient settingsClient = LocationServices.getSettingsClient(this);
                settingsClient.checkLocationSettings(locationSettingsRequest);

                // Subscribes the callback built in checkLocation; onDestroy and the next
                // checkLocation remove it again.
                fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);



                }

            else {
                Log.e(this.getClass().getName(),"keine Rechte");
                try {
                    sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_NORIGHTS"));
                } catch (Exception ex) {
                    Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                    logError(ex.getMessage());
                }
                checkGeofenceActiv(HMSLocationService.LOCATION_ERROR_NORIGHTS);
            }
        }
        catch(Exception e){
            Log.e(this.getClass().getName(),"getLocation Error:"+e.getMessage());
            try {
                sendBroadcast(new Intent("de.zalreza.poweralarm.LOCATION_NORIGHTS"));
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "broadcast Error:" + ex.getMessage());
                logError(ex.getMessage());
            }
        }

    }


    /* checkGeofenceActiv
    * nur wenn GEOFENCING aktive anzeigen
    * */
    private void checkGeofenceActiv(Integer error_code) {

        // Notifications are raised only when the use_gps_geofence preference is true, and it
        // defaults to false.
        if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_gps_geofence", false))) {

            // == compares Integer references. It matches because callers pass the class's own
            // constant objects, and the values 1 and 2 also come from Integer's small-value cache.
            if (error_code == HMSLocationService.LOCATION_ERROR_NORIGHTS) {
                String msg = "App hat keine ausreichenden Rechte";
                sendLocalMessage(msg);
            } else if (error_code == HMSLocationService.LOCATION_ERROR_OFFLINE) {
                String msg = "App hat keine Standort-Rechte";
                sendLocalMessage(msg);
            }

        }

    }

    private void sendLocalMessage(String message) {
        Log.d(this.getClass().getName(), "sendLocalMessage=>" + message);
        String subject="Geofence Fehler";
        String body = message;

        String default_channel_id = getString(R.string.default_notification_channel_info_id);


        try {
            // Uses the same id scheme as HMSGeofenceTransitionsIntentService, epoch seconds modulo
            // Integer.MAX_VALUE. Notifications posted in the same second from either service
            // therefore replace each other.
            int notification_id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, default_channel_id)
                    .setSmallIcon(R.drawable.default_app_logo_trans_256x256)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_app_logo_bmp512x512))
                    .setContentTitle(subject)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(body))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            NotificationManagerCompat managercompat = NotificationManagerCompat.from(this);
            managercompat.notify(notification_id, builder.build());


        } catch (Exception ex) {
            Log.e(this.getClass().getName(), "error notification:" + ex.getMessage());
        }
    }
}

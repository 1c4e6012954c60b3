/*
 * Lets the user pick the center and radius of the geofence for one kdnr on a Google map and save
 * them. onCreate loads the stored lat, long and radius, wires the seek bar and two buttons, and
 * asks the MapFragment for the map, and onMapReady then draws the stored center marker and circle.
 * Map taps, the current-position button and the seek bar change the setting_ fields in memory and
 * redraw through markerForGeofence and drawGeofence, which need the map and the center marker to
 * exist. Own-position updates arrive from PowerAlarm, a local broadcast or the LocationListener
 * and all pass through writeActualLocation. Only the confirm button stores the values and asks
 * GeofenceSetupService to reload the geofence.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeofenceConfigActivity extends Activity implements OnMapReadyCallback
        ,GoogleMap.OnMapClickListener
        ,GoogleMap.OnMarkerClickListener
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , LocationListener  {

    private MapFragment mapFragment;

    private GoogleMap map;
    // for my position
    private Marker locationMarker;
    // for position at  geofence center
    private Marker geoFenceMarker;
    /**
     * The circle showing the current radius; drawGeofence removes it and adds a new one rather
     * than changing it in place.
     */
    private Circle geoFenceLimits;

    private ConstraintLayout layout_geofence;

    /**
     * Stays null when the intent has no "kdnr" extra, and is still used as the key for reading and
     * writing the settings.
     */
    private String kdnr;

    /**
     * The edited geofence center and radius: they start from the stored values, change only in
     * memory, and are written back only by the confirm button.
     */
    private Double setting_lat;
    private Double setting_lng;
    private Long setting_radius;
    int seeker_radius = 0;

    // Objekt aus LocationListener, passt sich ständig an
    private Location lastLocation;

    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 900;

    /**
     * Radius step and lower bound in meters used by the seek bar handler.
     */
    int radiusstepSize = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parameter aus dem Intent ziehen
        Intent intent = getIntent();
        if(intent.hasExtra("kdnr")) {
            kdnr = intent.getStringExtra("kdnr");
        }

        setContentView(R.layout.geofence_config);

        setTitle("Geofence für Status 2");

        // The stored settings are read before the views are filled, because the labels and the
        // seek bar start from them.
        setting_radius = PowerAlarm.get_geofencing_radius(getBaseContext(), kdnr);
        setting_lat = PowerAlarm.get_geofencing_lat(getBaseContext(), kdnr);
        setting_lng = PowerAlarm.get_geofencing_long(getBaseContext(), kdnr);

        // registriere BroadcastReceiver für die Position, wenn neue Positionsdaten erfasst wurden
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("de.zalreza.poweralarm.LOCATION_UPDATE"));

        layout_geofence = (ConstraintLayout) findViewById(R.id.ll_geofence_config);

        final TextView tv_radius = (TextView) layout_geofence.findViewById(R.id.textViewRadius);
        TextView tv_pos = (TextView) layout_geofence.findViewById(R.id.textview_position);
        SeekBar seeker_geofence = (SeekBar) layout_geofence.findViewById(R.id.seekBar);

        // Button "set my current position"
        Button btn_gps = (Button) layout_geofence.findViewById(R.id.btn_geofence_set_current_position);
        Button btn_confirm = (Button) layout_geofence.findViewById(R.id.btn_geofence_confirm);

        tv_radius.setText("Radius: " + setting_radius+" m");
        // The position label first shows the stored geofence center; writeActualLocation later
        // overwrites the same label with the device position.
        tv_pos.setText(String.format("Position: Lat: %.5f  Long: %.5f",setting_lat, setting_lng));

        btn_gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the map is ready and a position is known; the center comes
                // from lastLocation, not from the map's own location layer.
                if( (map != null) && (lastLocation != null) ) {
                    markerForGeofence(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    // draw into the map with new setting from map
                    drawGeofence();
                    // The fields are set after the redraw, which is harmless because drawGeofence
                    // takes its center from geoFenceMarker, not from these fields.
                    setting_lat = lastLocation.getLatitude();
                    setting_lng = lastLocation.getLongitude();
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude are narrowed to float before being stored.
                PowerAlarm.set_geofencing_radius(getBaseContext(),kdnr,setting_radius);
                PowerAlarm.set_geofencing_lat(getBaseContext(),kdnr,setting_lat.floatValue());
                PowerAlarm.set_geofencing_long(getBaseContext(),kdnr,setting_lng.floatValue());
                // starte Service wenn möglich
                if((PowerAlarm.get_geofencing_enabled(getBaseContext()) ) && (PowerAlarm.get_geofencing_use(getBaseContext(), kdnr))) {
                    // The reload request is sent only when geofencing is enabled globally and for
                    // this kdnr; otherwise only the settings are saved.
                    Intent startdata = new Intent(getBaseContext(), GeofenceSetupService.class);
                    // The service picks its branch by which action extra key is present, so the
                    // boolean value itself is never read.
                    startdata.putExtra(GeofenceSetupService.ACTION_GEOFENCE_RELOAD,true);
                    startdata.putExtra(GeofenceSetupService.PARAMETER_KDNR,kdnr);
                    startdata.putExtra(GeofenceSetupService.PARAMETER_STATUS,PowerAlarm.geofence_status_2);
                    startService(startdata);
                }
                // The activity closes in both cases, so leaving through confirm always saves the
                // current values.
                finish();
            }
        });

        // Progress maps directly to meters in the range 0 to 30000; it is set before the listener
        // is attached, so the stored radius is neither rounded nor redrawn at startup.
        seeker_geofence.setMax(30000);
        seeker_geofence.setProgress(setting_radius.intValue());

        seeker_geofence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to at least one step, then integer division rounds down to a multiple of
                // 100: progress 50 becomes 100, 250 becomes 200, 30000 stays 30000.
                if(progress < radiusstepSize)
                    progress = radiusstepSize;

                // round
                int radius = (progress / radiusstepSize) * radiusstepSize;
                setting_radius = (long) radius;
                tv_radius.setText("Radius:: "+ radius +" m");
                // draw into the map with new setting from map
                drawGeofence();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seeker_geofence) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seeker_geofence) {
            }
        });

        // The map is requested last; onMapReady arrives later, after the views and settings are in
        // place.
        initGMaps();
    }
    // letzte bekannte Position ermitteln
    private void getLastKnownLocation() {
        Log.d(getClass().getName(), "getLastKnownLocation()");
        // With fine-location permission the position is taken from PowerAlarm's stored location
        // rather than a fresh fix; a null location leaves the marker and label unchanged.
        if ( checkPermission_Access_Fine_Location() ){
            // letzte Position aus dem globalen Speicher ermitteln und zeigen
            lastLocation = PowerAlarm.get_location();
            if ( lastLocation != null) {
                writeLastLocation();
                startLocationUpdates();
            }
            else{
                startLocationUpdates();
            }
        } else{
            askPermission();
        }
    }

    private void writeLastLocation() {
        writeActualLocation(lastLocation);
    }

    private void startLocationUpdates(){
        Log.d(getClass().getName(), "startLocationUpdates()");
    }

    /**
     * Keeps a single own-position marker by removing the previous one, animates the camera to zoom
     * 13 around it and sets the follow-mode listener; without a map nothing is drawn.
     */
    private void markerLocation(LatLng latLng) {
        Log.d(getClass().getName(), "markerLocation("+latLng+")");
        // pos of marker
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title("Aktueller Standort");

        if(map != null) {

            if (locationMarker != null) {
                locationMarker.remove();
            }

            locationMarker = map.addMarker(options);
            // camera to view GMaps
            float zoom = 13;
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.animateCamera(cu);

            // enable follow mode
            map.setOnMyLocationChangeListener(myLocationChangeListener);

        }
    }

    /**
     * Keeps exactly one orange center marker; drawGeofence reads the circle center from this
     * marker, so it has to run before drawGeofence.
     */
    private void markerForGeofence(LatLng latLng) {
        Log.d(getClass().getName(), "markerForGeofence("+latLng+")");
        // pos of marker
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                .title("Geofence Mittelpunkt");

        if(map != null) {

            if( geoFenceMarker != null ) {
                geoFenceMarker.remove();
            }

            geoFenceMarker = map.addMarker(options);
        }
    }

    /**
     * Shared path for positions from onMapReady, getLastKnownLocation, onLocationChanged and the
     * broadcast receiver; null input is ignored.
     */
    private void writeActualLocation(Location location) {
        if(location != null) {
            // neuen Markierung
            markerLocation(new LatLng(location.getLatitude(), location.getLongitude()));

            TextView tv_pos = (TextView) layout_geofence.findViewById(R.id.textview_position);
            tv_pos.setText(String.format("Position: Lat: %.5f  Long: %.5f", location.getLatitude(), location.getLongitude()));
        }
    }

    public void onResult(Status status) {
        Log.d(getClass().getName(), "onResult: "+status);
        // Redraws the circle only for a successful status.
        if (status.isSuccess()){
            drawGeofence();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Listeners are attached before anything is drawn, so taps right after the map appears are
        // handled.
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);

        // Position vom LocationTracking
        lastLocation = PowerAlarm.get_location();
        writeLastLocation();
        // Zeichnen Geofence: Radius und Mittelpunkt aus Preferences
        if(setting_lat != null) {
            // With a stored latitude the saved center and circle are drawn; without one the map
            // shows no geofence until the user taps it or uses the position button.
            markerForGeofence(new LatLng(setting_lat, setting_lng));
            // draw into the map with new setting from map
            drawGeofence();
        }
        else{
            Log.e(getClass().getName(),"onMapReady Error setting == 0");
        }

    }

    /**
     * Falls back to 1000 m when no radius is set. It removes the previous circle so one is shown
     * and centers it on geoFenceMarker with setting_radius in meters, so seek bar progress 250
     * gives a 200 m circle in translucent green.
     */
    private void drawGeofence(){
        if(setting_radius == null)
            setting_radius = 1000L;

        // map or center marker may not exist yet
        if(map == null || geoFenceMarker == null)
            return;

        if(geoFenceLimits != null){
            geoFenceLimits.remove();
        }

        CircleOptions circleOptions = new CircleOptions()
                .center(geoFenceMarker.getPosition())
                .strokeColor(Color.argb(50,34,139,34))
                .fillColor(Color.argb(100,50,205,50))
                .radius(setting_radius);
        // draw
        geoFenceLimits = map.addCircle(circleOptions);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Log.d(getClass().getName(), "onMapClick("+latLng+")");
        // store new Lat/Long
        setting_lat = latLng.latitude;
        setting_lng = latLng.longitude;

        markerForGeofence(latLng);
        // draw into the map with new setting from map
        drawGeofence();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Retrieve the data from the marker.
        Log.d(getClass().getName(), "onMarkerClickListener: " + marker.getPosition());

        // Return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    private void initGMaps(){
        // The map loads asynchronously and this activity receives it in onMapReady.
        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map_geofence);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the LOCATION_UPDATE receiver registered in onCreate, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void askPermission(){
    }

    /**
     * True only when ACCESS_FINE_LOCATION is granted; coarse location alone gives false.
     */
    private boolean checkPermission_Access_Fine_Location(){
        Log.d(getClass().getName(), "checkPermission()");
        return ( ContextCompat.checkSelfPermission(this
                ,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) ;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(getClass().getName(), "onLocationChanged ["+location+"]");
        // Stores the fix so the current-position button can use it, then redraws the own-position
        // marker and label.
        lastLocation = location;
        writeActualLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.d(getClass().getName(), "onStatusChanged:"+s);
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.d(getClass().getName(), "onProviderDisabled:"+s);
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.d(getClass().getName(), "onProviderEnabled:"+s);
    }

    // follow mode: marks each new own position on the map
    GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            // Adds a plain default marker for each own-position change from the map's location
            // layer; these are separate from locationMarker.
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());

            map.addMarker(new MarkerOptions().position(loc));
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(getClass().getName(), "onConnected()");
        // Once the API client connects, the last known position is shown.
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(getClass().getName(), "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(getClass().getName(), "onConnectionFailed()");
    }

    /**
     * Positions arrive as float extras under two keys, and a Location with provider "test" is
     * built only when both are present. It is shown but not stored in lastLocation, so the
     * current-position button does not use it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass().getName(), "BroadcastReceiver onReceive");
            if (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE")
                    && (intent.hasExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE"))) {

                // Daten mit Notification
                Location location = new Location("test");
                location.setLatitude(intent.getFloatExtra("de.zalreza.poweralarm.PARAMETER_LATITUDE", (float) 0.0));
                location.setLongitude(intent.getFloatExtra("de.zalreza.poweralarm.PARAMETER_LONGITUDE", (float) 0.0));

                Log.d(getClass().getName(), "=> empfangen:" + String.format("Koordinaten Lat:%.15f  Long:%.15f", location.getLatitude(), location.getLongitude()));
                writeActualLocation(location);
            }
        }
    };

}

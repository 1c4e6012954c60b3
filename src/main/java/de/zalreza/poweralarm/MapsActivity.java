/*
 * Shows a Google map for an alarm with a destination marker and a marker for the device's own
 * position. The map fragment delivers the map asynchronously, and onMapReady then runs setUpMap.
 * setUpMap restores three toggles (traffic, satellite, fire-map tile overlay) from the default
 * shared preferences and wires their click handlers to save and apply each change. It then finds
 * the destination from intent extras: explicit coordinates if present, otherwise a geocoded
 * address. A location-change listener moves the own-position marker as fixes arrive, and
 * onStart/onStop open and close an app-indexing view action on the client built in onCreate.
 */
package de.zalreza.poweralarm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;
import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements  OnMapReadyCallback {
    /**
     * Null until onMapReady runs; setUpMap, the checkbox handlers and the location listener all
     * dereference it, so they must only run after that callback.
     */
    private GoogleMap map;
    private SupportMapFragment mapFrag;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so its lifetime follows
     * the visible period of the activity.
     */
    private GoogleApiClient client;

    private CheckBox checkbox_map_traffic;
    private CheckBox checkbox_map_satellite;

    private CheckBox checkbox_map_openfiremap;
    /**
     * Saved overlay state read once in setUpMap; it is used only after map.clear() so that the
     * overlay survives the clear.
     */
    private boolean map_openfiremap_enabled;
    /**
     * Handle to the currently shown fire-map overlay so the checkbox can remove it; null whenever
     * no overlay is on the map.
     */
    private TileOverlay openfiremapTileOverlay;

    public static String map_use_location_address = "map_use_location_address";
    public static String map_use_location_latlng = "map_use_location_latlng";
    public static String map_lat_string = "map_lat_string";
    public static String map_long_string = "map_long_string";
    /**
     * Keys for destination coordinates passed as doubles; when both are present they take priority
     * over the "lat"/"lng" string extras.
     */
    public static String map_lat_double = "map_lat_double";
    public static String map_long_double = "map_long_double";
    public static String map_use_location_current = "map_use_location_current";
    /**
     * Only the presence of this extra is tested, never its value; it makes setUpMap centre on the
     * device location and hide the destination marker.
     */
    public static String map_no_event_location = "map_no_event_location";

    /**
     * Reused options objects: setUpMap sets icons and positions on them, and the location listener
     * reuses the current-position options to build its marker.
     */
    private MarkerOptions markeroptions_destination = new MarkerOptions();
    private MarkerOptions markeroptions_currentposition = new MarkerOptions();

    /**
     * Created lazily by the location listener on its first fix and then moved in place on later
     * fixes.
     */
    private Marker marker_current_location;

    /**
     * Forwards the message with this class's name to ErrorLoggingService as an ACTION_INSERT_DATA
     * intent; if starting the service fails, it only writes to logcat, so callers never see an
     * exception from logging.
     */
    private void logError(String errmsg){
        try {
            Intent tmpintent = new Intent(getBaseContext(), ErrorLoggingService.class);
            tmpintent.setAction("ACTION_INSERT_DATA");
            tmpintent.putExtra("DATA_INSERT_DATA", errmsg);
            tmpintent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(tmpintent);
        }catch(Exception ex){Log.e(getClass().getName(), ex.getMessage());}
    }

    /**
     * Invoked by the fragment after getMapAsync in onCreate; all map setup waits until here
     * because the map does not exist before.
     */
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        setUpMap();
    }

    /**
     * On each non-null fix it moves the stored options, creates the marker from them if none
     * exists, then moves the marker; a null location is ignored.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener =
            new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    Log.d(getClass().getName(),"map OnMyLocationChangeListener");
                    LatLng currentpos;
                    if(location != null){
                        currentpos = new LatLng(location.getLatitude(), location.getLongitude());

                        if(markeroptions_currentposition == null){
                            Log.d(getClass().getName(),"new MarkerOptions");
                        }

                        try {
                            markeroptions_currentposition.position(currentpos);
                        }catch (Exception ex){
                            Log.e(getClass().getName(), "position Error:" + ex.getMessage());
                            logError("position Error:" + ex.getMessage());
                        }

                        // On the first fix the marker is built from options that already carry the
                        // new position; on later fixes only the setPosition below moves it.
                        if(marker_current_location == null){
                            //marker_current_location neu aufbauen
                            marker_current_location = map.addMarker(markeroptions_currentposition);
                        }

                        try {
                            marker_current_location.setPosition(currentpos);
                        }catch (Exception ex){
                            Log.e(getClass().getName(), "setPosition Error:" + ex.getMessage());
                            logError("setPosition Error:" + ex.getMessage());
                        }

                    }
                }
            };


    /**
     * Serves 256x256 pixel tiles from a URL built as zoom/x/y; returning null from getTileUrl
     * tells the map there is no tile for that position.
     */
    private TileProvider tileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {

            /* Define the URL pattern for the tile images */
            String s = String.format("https://openfiremap.de/hytiles/%d/%d/%d.png", z, x, y);
            // Example: at z=10 this returns null and no request is made; at z=14, x=8800, y=5370
            // it returns .../hytiles/14/8800/5370.png.
            if (!checkTileExists(x, y, z)) {
                return null;
            }

            try {
                return new URL(s);
            } catch (Exception ex) {
                Log.e(getClass().getName(), "TileProvider Error:" + ex.getMessage());
                logError("TileProvider Error:" + ex.getMessage());
            }
            return null;
        }

        /*
         * Tiles are only requested for zoom levels 11 to 18.
         */
        private boolean checkTileExists(int x, int y, int zoom) {
            // The range is inclusive, so zoom 11 and zoom 18 both pass; x and y are not checked.
            int minZoom = 11;
            int maxZoom = 18;

            return !((zoom < minZoom || zoom > maxZoom));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set before findFragmentById, or the map fragment cannot be found.
            setContentView(R.layout.map);
            mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
            mapFrag.getMapAsync(this);

            // Any failure here is caught and logged, so the activity still opens, but the map
            // never becomes ready if the fragment lookup fails.
            client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }catch(Exception ex){
            Log.e(getClass().getName(), "onCreate Error:" + ex.getMessage());
            logError("onCreate Error:" + ex.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            client.connect();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    "Maps Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://de.zalreza.poweralarm/http/host/path")
            );
            // Starts the view action that onStop ends with an equal Action, so the two must stay
            // matching.
            AppIndex.AppIndexApi.start(client, viewAction);
        }catch(Exception ex){
            Log.e(getClass().getName(), "onStart Error:" + ex.getMessage());
            logError("onStart Error:" + ex.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    "Maps Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://de.zalreza.poweralarm/http/host/path")
            );

            // The action is ended before disconnecting, because the end call goes through the
            // still-connected client.
            AppIndex.AppIndexApi.end(client, viewAction);
            client.disconnect();
        }catch(Exception ex){
            Log.e(getClass().getName(), "onStop Error:" + ex.getMessage());
            logError("onStop Error:" + ex.getMessage());
        }
    }

    /**
     * The lint suppression covers setMyLocationEnabled, which below runs only after an explicit
     * ACCESS_FINE_LOCATION check.
     */
    @SuppressLint("MissingPermission")
    private void setUpMap() {
        Log.d(getClass().getName(),"setUpMap");

        // The checkboxes are looked up and wired only here, so they have no effect until the map
        // is ready.
        checkbox_map_traffic = findViewById(R.id.checkbox_map_verkehr);
        checkbox_map_satellite = findViewById(R.id.checkbox_map_satellite);
        checkbox_map_openfiremap = findViewById(R.id.checkbox_map_openfiremap);
        SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean checked_checkbox_map_traffic = tmpPrefs.getBoolean("map_traffic_enabled", false);
        checkbox_map_traffic.setChecked(checked_checkbox_map_traffic);
        // Traffic is applied at once, while the saved satellite choice is applied later inside the
        // map null branch.
        map.setTrafficEnabled(checked_checkbox_map_traffic);
        boolean checked_checkbox_map_satellite = tmpPrefs.getBoolean("map_satellite_enabled", false);
        checkbox_map_satellite.setChecked(checked_checkbox_map_satellite);
        // The overlay is not added yet; it is added at the end, after map.clear(), which would
        // otherwise remove it.
        map_openfiremap_enabled = tmpPrefs.getBoolean("map_openfiremap_enabled", false);
        checkbox_map_openfiremap.setChecked(map_openfiremap_enabled);

        // Each handler saves the new checked state with apply (asynchronous write) and then
        // applies it to the map; setUpMap reads the same keys on the next start.
        checkbox_map_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor tmpeditor = tmpPrefs.edit();
                CheckBox temp_checkbox = (CheckBox) v;
                tmpeditor.putBoolean("map_traffic_enabled",temp_checkbox.isChecked());
                tmpeditor.apply();
                map.setTrafficEnabled(temp_checkbox.isChecked());
            }});

        checkbox_map_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor tmpeditor = tmpPrefs.edit();
                CheckBox temp_checkbox = (CheckBox) v;
                tmpeditor.putBoolean("map_satellite_enabled",temp_checkbox.isChecked());
                tmpeditor.apply();
                if(temp_checkbox.isChecked()){
                    //Satelite
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    //Normal
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }});

        checkbox_map_openfiremap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    SharedPreferences tmpPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                    SharedPreferences.Editor tmpeditor = tmpPrefs.edit();
                    CheckBox temp_checkbox = (CheckBox) v;
                    tmpeditor.putBoolean("map_openfiremap_enabled",temp_checkbox.isChecked());
                    tmpeditor.apply();
                // Checking adds a new overlay and keeps its handle; unchecking removes the tracked
                // overlay and clears the handle.
                if (temp_checkbox.isChecked()) {
                    //Openfiremap
                    openfiremapTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                } else {
                    //Openfiremap
                    if (openfiremapTileOverlay != null) {
                        openfiremapTileOverlay.remove();
                        openfiremapTileOverlay = null;
                    }
                }
            }});

        try {
            // The own position stays at 0,0 unless the no-event-location extra is present.
            double currentlat = 0;
            double currentlng = 0;

            if (map == null) {
                Log.e(getClass().getName(), "map NICHT gefunden");
                logError("map NICHT gefunden");
            } else {
                Log.d(getClass().getName(), "map gefunden");
                if (checked_checkbox_map_satellite) {
                    //Satelite
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    //Normal
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                // Boxed so they can remain null when no coordinates are found; unboxing a null
                // later throws inside the surrounding try.
                Double dest_lat = null;
                Double dest_lng = null;

                // Empty defaults let the length checks below run when an extra is absent.
                String input_lat = "";
                String input_lng = "";
                String address = "";

                if(getIntent().hasExtra("lat")) {
                    input_lat = getIntent().getStringExtra("lat");
                }
                if(getIntent().hasExtra("lng")) {
                    input_lng = getIntent().getStringExtra("lng");
                }
                if(getIntent().hasExtra("address")) {
                    address = getIntent().getStringExtra("address");
                }

                // Both default to 0,0, which is used for any position that is not resolved below.
                LatLng current_latlng = new LatLng(0.0,0.0);
                LatLng dest_latlng = new LatLng(0.0,0.0);

                boolean use_current_location_for_camera = false;

                // Centres the camera on the device position instead of on the destination and
                // hides the destination marker.
                if(getIntent().hasExtra(map_no_event_location) ){
                    currentlat  = PowerAlarm.get_location().getLatitude();
                    currentlng =  PowerAlarm.get_location().getLongitude();
                    // also serves as destination if lat/lng parsing fails below
                    dest_lat = currentlat;
                    dest_lng = currentlng;
                    Log.d(getClass().getName(),String.format("map_no_event_location: Lat:%.5f Long:%.5f",currentlat,currentlng));
                    use_current_location_for_camera = true;

                    current_latlng = new LatLng(currentlat,currentlng);
                    markeroptions_destination.visible(false);
                }

                boolean use_latlng = false;
                // The coordinate path needs a latitude string other than "0" and longer than 3
                // characters, e.g. "52.52"; otherwise the address path runs, even if the double
                // extras are present.
                if(!input_lat.contentEquals("0") && input_lat.length() > 3){
                    //Lat/Lng
                    use_latlng = true;
                    Log.d(getClass().getName(),"map Adresse->Lat/Lng "+input_lat+" "+input_lng);
                    try {
                        if(getIntent().hasExtra(map_lat_double) && getIntent().hasExtra(map_long_double)){
                            dest_lat = getIntent().getDoubleExtra(map_lat_double,0.0);
                            dest_lng = getIntent().getDoubleExtra(map_long_double,0.0);
                        }else {
                            // Accepts a decimal comma: "52,5200" becomes "52.5200", giving 52.52;
                            // a parse failure is caught and leaves the earlier values.
                            dest_lat = Double.valueOf(input_lat.replace(",", "."));
                            dest_lng = Double.valueOf(input_lng.replace(",", "."));
                        }
                    }catch(Exception ex){
                        Log.e(getClass().getName(),"map Adresse->Lat/Lng Error:"+ex.getMessage());
                        logError("map Adresse->Lat/Lng Error:"+ex.getMessage());
                    }

                }else{
                    //Adresse
                    Log.d(getClass().getName(),"map Adresse->Suche:["+address+"]");
                    // The address needs more than 3 characters; the Geocoder is asked for at most
                    // one match and the first one is used.
                    if(address.length()>3){
                        Address destination = null;
                        try {
                            List<Address> ret;
                            ret = new Geocoder(getApplicationContext(),Locale.getDefault()).getFromLocationName(address,1);
                            if(ret.size() == 0){
                                Log.d(getClass().getName(),"no GeoResults");
                            }
                            if(ret.size()>0){
                                destination = ret.get(0);
                                Log.d(getClass().getName(),"map Adresse->Pos ["+destination.getLatitude()+"] : ["+destination.getLongitude()+"]");
                            }
                        }catch(Exception ex){
                            Log.e(getClass().getName(),"map Adresse->Suche Error:"+ex.getMessage());
                            logError("map Adresse->Suche Error:"+ex.getMessage());
                        }

                        if(destination != null) {
                            try {
                                dest_latlng = new LatLng(destination.getLatitude(), destination.getLongitude());
                            }catch(Exception ex){
                                Log.e(getClass().getName(),"Error:"+ex.getMessage());
                                logError(ex.getMessage());
                            }
                        }
                    }
                }

                // If parsing failed and no fallback was set, unboxing null throws here and the
                // catch leaves the destination at 0,0.
                if(use_latlng){
                    try {
                        dest_latlng = new LatLng(dest_lat, dest_lng);
                    }catch(Exception ex){
                        Log.e(getClass().getName(),"Error:"+ex.getMessage());
                        logError(ex.getMessage());
                    }
                }

                markeroptions_currentposition.icon(BitmapDescriptorFactory.fromResource(R.drawable.cabs));
                markeroptions_destination.icon(BitmapDescriptorFactory.fromResource(R.drawable.firedept));
                markeroptions_destination.position(dest_latlng);
                // The title shows the raw doubles, e.g. "GPS-Koordinaten: 52.52 : 13.405".
                markeroptions_destination.title("GPS-Koordinaten: " + dest_latlng.latitude + " : " + dest_latlng.longitude);
                markeroptions_currentposition.position(current_latlng);
                // clear removes all markers and tile overlays, so both markers and the fire-map
                // overlay are added only after it.
                map.clear();
                map.addMarker(markeroptions_destination);
                // This own-position marker is not stored in marker_current_location; the listener
                // creates its own marker on the first fix.
                map.addMarker(markeroptions_currentposition);

                // The my-location layer is switched on only when fine location is granted at
                // runtime; otherwise the map shows no blue dot.
                if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                map.setBuildingsEnabled(true);

                // Zoom 16 is used in both cases; only the centre differs between own position and
                // destination.
                if(use_current_location_for_camera) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(current_latlng, 16));
                }else{
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(dest_latlng, 16));
                }

                // Registered after the markers exist, so the first fix can add its marker to the
                // cleared map.
                map.setOnMyLocationChangeListener(myLocationChangeListener);

                // Restores the saved overlay state after the clear above, keeping its handle so
                // the checkbox can remove it later.
                if(map_openfiremap_enabled){
                    openfiremapTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                }
            }

        }catch(Exception ex){
            Log.e(getClass().getName(),"map setup Error:"+ex.getMessage());
            logError("map setup Error:"+ex.getMessage());
        }
    }

}

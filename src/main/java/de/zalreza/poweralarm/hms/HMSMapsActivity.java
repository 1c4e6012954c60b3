/*
 * Shows a Huawei map centred on a target position taken from the launching intent, with checkboxes
 * for traffic, map type and an extra web tile overlay whose states are kept in the default shared
 * preferences. onCreate prepares the MapView and requests the map asynchronously, and onMapReady
 * stores the map and calls setUpMap. setUpMap restores the toggle states and attaches the checkbox
 * listeners. It then resolves the destination from intent coordinates or by geocoding an address,
 * places the markers and moves the camera. The lifecycle overrides forward each activity event to
 * the MapView, and failures go both to logcat and to ErrorLoggingService through logError.
 */
package de.zalreza.poweralarm.hms;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.TileOverlay;
import com.huawei.hms.maps.model.TileOverlayOptions;
import com.huawei.hms.maps.model.TileProvider;
import com.huawei.hms.maps.model.UrlTileProvider;

import de.zalreza.poweralarm.ErrorLoggingService;
import de.zalreza.poweralarm.PowerAlarm;
import de.zalreza.poweralarm.R;

import java.net.URL;
import java.util.List;
import java.util.Locale;

public class HMSMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "MapViewDemoActivity";
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * These public strings are intent extra names; of them, only map_lat_double, map_long_double
     * and map_no_event_location are read in this class.
     */
    public static String map_lat_string = "map_lat_string";
    public static String map_long_string = "map_long_string";
    public static String map_lat_double = "map_lat_double";
    public static String map_long_double = "map_long_double";
    public static String map_use_location_current = "map_use_location_current";
    public static String map_use_location_latlng = "map_use_location_latlng";
    public static String map_use_location_address = "map_use_location_address";
    public static String map_no_event_location = "map_no_event_location";
    private CheckBox checkbox_map_traffic;
    private CheckBox checkbox_map_satellite;
    private CheckBox checkbox_map_openfiremap;
    /**
     * Loaded from preferences in setUpMap and read again there to decide whether the overlay is
     * added when the map opens; the checkbox listener updates the preference but not this field.
     */
    private Boolean map_openfiremap_enabled;
    private HuaweiMap map;
    /**
     * Keeps the handle of the overlay added by the checkbox or by setUpMap so that unchecking can
     * remove that overlay.
     */
    private TileOverlay openfiremapTileOverlay;
    private MapView mMapView;
    private Marker marker_current_location;
    /**
     * setUpMap fills in the icon, position and title, and hides the marker when the intent carries
     * map_no_event_location.
     */
    private MarkerOptions markeroptions_destination = new com.huawei.hms.maps.model.MarkerOptions();
    private MarkerOptions markeroptions_currentposition = new MarkerOptions();
    /**
     * Serves 256x256 tiles from a web tile server, with zoom placed before x and y in the URL
     * path; returning null from getTileUrl means no tile is drawn for that coordinate.
     */
    private TileProvider tileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {
            String s = String.format("http://openfiremap.de/hytiles/%d/%d/%d.png", z, x, y);
            // Zoom levels outside 11..18 get null, so no request is built for them; for example
            // z=10 returns null, while z=11 produces a URL.
            if (!checkTileExists(x, y, z)) {
                return null;
            }
            try {
                return new URL(s);
            } catch (Exception e) {
                Log.e(getClass().getName(), "TileProvider Error:" + e.getMessage());
                logError("TileProvider Error:" + e.getMessage());
                return null;
            }
        }

        /*
         * Check that the tile server supports the requested zoom level.
         */
        private boolean checkTileExists(int x, int y, int zoom) {
            int minZoom = 11;
            int maxZoom = 18;

            if ((zoom < minZoom || zoom > maxZoom)) {
                return false;
            }
            return true;
        }
    };

    /**
     * Sends the message and this class name to ErrorLoggingService as an ACTION_INSERT_DATA
     * intent; a failure to start the service is only written to logcat, so error reporting itself
     * does not throw.
     */
    private void logError(String errormessage) {
        try {
            Intent intent = new Intent(getBaseContext(), ErrorLoggingService.class);
            intent.setAction("ACTION_INSERT_DATA");
            intent.putExtra("DATA_INSERT_DATA", errormessage);
            intent.putExtra("DATA_CLASSNAME", getClass().getName());
            startService(intent);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreate");
        // Stays null on a fresh start; otherwise the MapView state is read from the saved instance
        // bundle under MAPVIEW_BUNDLE_KEY.
        Bundle mapViewBundle = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmsmap);
        mMapView = findViewById(R.id.hmsmapView);
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // To use the map function of Map Kit, configure the API key in method setApiKey.
        MapsInitializer.setApiKey("YOUR_API_KEY");
        // The MapView gets onCreate with the restored bundle before the map is requested; map
        // stays null until onMapReady delivers it.
        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        Log.d(getClass().getName(), "onMapReady");
        map = huaweiMap;
        setUpMap();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity's super call, the reverse of onResume, where
        // super runs first.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Called from onMapReady in this class, so map is normally set before the listeners that use
     * it are attached.
     */
    private void setUpMap() {
        Geocoder geocoder;

        Log.d(getClass().getName(), "setUpMap");
        checkbox_map_traffic = findViewById(R.id.checkbox_map_verkehr);
        checkbox_map_satellite = findViewById(R.id.checkbox_map_satellite);
        checkbox_map_openfiremap = findViewById(R.id.checkbox_map_openfiremap);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HMSMapsActivity.this);
        // All three toggles default to false when never saved; the satellite preference only sets
        // its checkbox, because the map type is set to 1 further down regardless.
        Boolean map_satellite_enabled = preferences.getBoolean("map_satellite_enabled", false);
        Boolean map_traffic_enabled = preferences.getBoolean("map_traffic_enabled", false);
        map_openfiremap_enabled = preferences.getBoolean("map_openfiremap_enabled", false);
        checkbox_map_traffic.setChecked(map_traffic_enabled);
        // Traffic is applied to the map right away from the saved preference.
        map.setTrafficEnabled(map_traffic_enabled);
        checkbox_map_satellite.setChecked(map_satellite_enabled);
        checkbox_map_openfiremap.setChecked(map_openfiremap_enabled);

        // Each listener stores its checkbox state with commit, which writes synchronously, and
        // then applies the state to the map, so the next setUpMap restores the same choice.
        checkbox_map_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                CheckBox cb_map_verkehr = (CheckBox) v;
                edit.putBoolean("map_traffic_enabled", cb_map_verkehr.isChecked());
                edit.commit();
                map.setTrafficEnabled(cb_map_verkehr.isChecked());
            }
        });
        checkbox_map_satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                CheckBox cb = (CheckBox) v;
                edit.putBoolean("map_satellite_enabled", cb.isChecked());
                edit.commit();
                // Checked selects map type 2, and unchecked selects type 1.
                if (cb.isChecked()) {
                    map.setMapType(2);
                } else {
                    map.setMapType(1);
                }
            }
        });
        checkbox_map_openfiremap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor edit = preferences.edit();
                CheckBox cb = (CheckBox) v;
                edit.putBoolean("map_openfiremap_enabled", cb.isChecked());
                edit.commit();

                // Checking adds a new overlay and keeps its handle; unchecking removes the overlay
                // held in openfiremapTileOverlay.
                if (cb.isChecked()) {
                    openfiremapTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                } else {
                    openfiremapTileOverlay.remove();
                }
            }
        });

        Log.d(getClass().getName(), "map 4");
        if (map != null) {
            Log.d(getClass().getName(), "map gefunden");
            // Map type is reset to 1 and the satellite checkbox is hidden, while the tile overlay
            // checkbox is made visible.
            map.setMapType(1);
            checkbox_map_satellite.setVisibility(View.INVISIBLE);
            checkbox_map_openfiremap.setVisibility(View.VISIBLE);

            // The "lat", "lng" and "address" extras fall back to empty strings when absent.
            final Bundle extras = getIntent().getExtras();
            String lat_string = extras.getString("lat", "");
            String long_string = extras.getString("lng", "");
            String address_string = extras.getString("address", "");
            Boolean use_current_location = false;
            Boolean use_location_latlng = false;
            Double lat_double = null;
            Double long_double = null;
            Address foundAdress = null;
            // ausgepackt2 is the destination and ausgepackt3 the current position; each stays at
            // 0,0 unless a source below fills it.
            LatLng ausgepackt2 = new LatLng(0, 0);
            LatLng ausgepackt3 = new LatLng(0, 0);

            // With this extra present, the device location from PowerAlarm becomes ausgepackt3,
            // the camera later centres on it, and the destination marker is hidden.
            if (getIntent().hasExtra(map_no_event_location)) {
                lat_double = PowerAlarm.get_location().getLatitude();
                long_double = PowerAlarm.get_location().getLongitude();
                Log.d(getClass().getName(), String.format("map_no_event_location: Lat: %.6f   Long: %.6f", lat_double, long_double));
                use_current_location = true;
                use_location_latlng = false;
                ausgepackt3 = new LatLng(lat_double, long_double);
                markeroptions_destination.visible(false); // hide destination marker
            }
            // The coordinate path is taken when the latitude string is not "0" and longer than
            // three characters; for example "48.137" qualifies, while "0" or "1.5" fall through to
            // the address search.
            if (!lat_string.equals("0") && lat_string.length() > 3) {
                Log.d(getClass().getName(), "map Adresse->Lat/Lng " + lat_string + " " + long_string);
                use_location_latlng = true;
                try {
                    // Double extras take precedence over the strings; otherwise commas are removed
                    // from the strings before Double.valueOf parses them.
                    if (getIntent().hasExtra(map_lat_double) && getIntent().hasExtra(map_long_double)) {
                        lat_double = getIntent().getDoubleExtra(map_lat_double, 0);
                        long_double = getIntent().getDoubleExtra(map_long_double, 0);
                    } else {
                        lat_double = Double.valueOf(lat_string.replace(",", ""));
                        long_double = Double.valueOf(long_string.replace(",", ""));
                    }
                } catch (Exception e) {
                    // A parse failure is logged, and use_location_latlng stays true with whatever
                    // values were already assigned.
                    Log.e(getClass().getName(), "map Adresse->Lat/Lng Error:" + e.getMessage());
                    logError("map Adresse->Lat/Lng Error:" + e.getMessage());
                }
            } else {
                Log.d(getClass().getName(), "map Adresse->Suche:[" + address_string + "]");
                // Geocoding runs only for address strings longer than three characters and asks
                // for at most one match; the first match, if any, becomes foundAdress.
                if (address_string.length() > 3) {
                    try {
                        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                        List<Address> result = geocoder.getFromLocationName(address_string, 1);
                        if (result.size() == 0) {
                            Log.d(getClass().getName(), "no GeoResults");
                        }
                        if (result.size() > 0) {
                            foundAdress = result.get(0);
                            Log.d(getClass().getName(), "map Adresse->Pos [" + foundAdress.getLatitude() + "] : [" + foundAdress.getLongitude() + "]");
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "map Adresse->Suche Error:" + e.getMessage());
                        logError("map Adresse->Suche Error:" + e.getMessage());
                    }
                }
            }

            Log.d(getClass().getName(), "map Pos " + lat_string + " : " + long_string);
            // Intent coordinates win over a geocoded address; if neither is available, ausgepackt2
            // keeps 0,0.
            if (use_location_latlng) {
                try {
                    // Any exception while building the LatLng is logged and reported, and
                    // ausgepackt2 then keeps its previous value.
                    ausgepackt2 = new LatLng(lat_double, long_double);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error:" + e.getMessage());
                    logError(e.getMessage());
                }
            } else if (foundAdress != null) {
                try {
                    ausgepackt2 = new LatLng(foundAdress.getLatitude(), foundAdress.getLongitude());
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Error:" + e.getMessage());
                    logError(e.getMessage());
                }
            }

            // The destination title shows its own coordinates, and both markers get drawable
            // icons.
            markeroptions_currentposition.icon(BitmapDescriptorFactory.fromResource(R.drawable.cabs));
            markeroptions_destination.icon(BitmapDescriptorFactory.fromResource(R.drawable.firedept));
            markeroptions_destination.position(ausgepackt2);
            markeroptions_destination.title("GPS-Koordinaten: " + ausgepackt2.latitude + " : " + ausgepackt2.longitude);
            markeroptions_currentposition.position(ausgepackt3);


            // clear drops earlier markers and overlays before both markers are added; the
            // current-position marker is added even when ausgepackt3 is still 0,0.
            map.clear();
            map.addMarker(markeroptions_destination);
            map.addMarker(markeroptions_currentposition);
            // The my-location layer is enabled only if fine location permission is already
            // granted; no permission is requested here.
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            map.setBuildingsEnabled(true);
            // The camera animates to zoom 16, centred on the current position in the no-event case
            // and on the destination otherwise.
            if (use_current_location) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ausgepackt3, 16));
            } else {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(ausgepackt2, 16));
            }
            // The overlay is added after map.clear, so the clear does not remove it.
            if (map_openfiremap_enabled) {
                openfiremapTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
            }
            Log.d(getClass().getName(), "map debug 1");
            // Logs only when both coordinates are nonzero, so the 0,0 default is skipped, as is
            // any point with exactly zero latitude or longitude.
            if (ausgepackt2.latitude != 0.0 && ausgepackt2.longitude != 0.0) {
                Log.d(getClass().getName(), String.format("Zielf\u00fchrung: Lat: %.6f   Long: %.6f", ausgepackt2.latitude, ausgepackt2.longitude));
            }

        } else {
            // Reached only if onMapReady handed over a null map.
            Log.e(getClass().getName(), "map NICHT gefunden");
            logError("map NICHT gefunden");
        }
    }
}

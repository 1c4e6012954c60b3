/*
 * Drives the app's geofence paths under Robolectric. A built Play services transition Intent is
 * sent to GeofenceBroadcastReceiver, GeofenceConfigActivity's map and controls are operated, and
 * StatusActivity's geofence switch is flipped. Every test runs between AppHost.start and
 * AppHost.stop, with fine-location permission granted in setUp, and tests that need data launch
 * and register first. Results are read from local broadcasts, static PowerAlarm state, default
 * SharedPreferences and the next started service. AppHost.runUntil waits for the asynchronous
 * steps.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.zalreza.poweralarm.hms.HMSGeofenceSetupService;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The permission is granted in setUp, before any test launches the app, so it is already
        // in place when the app's location code first asks for it.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The Intent that Play services hands to the fence's PendingIntent on a transition. */
    private static Intent transition(int type, String requestId) {
        // Centre and radius are fixed here, and the tests vary only the transition type and the
        // request id.
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(52.52, 13.405, 1000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(type).build();
        // The fence is written to a Parcel, and its marshalled bytes become the single entry of
        // the byte-array list carried under the geofence_list extra.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        // marshall has already copied the bytes out, so the Parcel can go back to its pool.
        parcel.recycle();
        // The Intent names GeofenceBroadcastReceiver explicitly, so sendBroadcast reaches it by
        // component rather than by intent filter.
        return new Intent(AppHost.app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /** Entering the fence sets status 2, leaving it status 6, both marked as coming from a geofence. */
    @Test
    public void enterGivesStatus2AndExitGivesStatus6() throws Exception {
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        // Collects every set_status action the app hands to the WebSocket send broadcast and
        // ignores other actions.
        List<JSONObject> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppHost.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject action = new JSONObject(intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_ACTION"));
                    if (action.optString("action").equals("set_status")) sent.add(action);
                } catch (Exception e) {
                    // A payload that is not JSON is rethrown unchecked, so the test fails loudly
                    // instead of missing an entry.
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_SENDACTION"));

        // Request id "4711|2" with ENTER must produce exactly one set_status within 5000 ms, and
        // that status is 2.
        AppHost.app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "4711|2"));
        assertTrue(AppHost.runUntil(5000, () -> sent.size() == 1));
        AppHost.app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "4711|2"));
        assertTrue(AppHost.runUntil(5000, () -> sent.size() == 2));
        assertEquals("2", sent.get(0).getString("status"));
        assertEquals("6", sent.get(1).getString("status"));
        // The kdnr equals the part of the request id before the bar, and the geofence field is
        // "1".
        assertEquals("4711", sent.get(1).getString("kdnr"));
        assertEquals("1", sent.get(1).getString("geofence"));
        // The backend took it: the data that follows carries the own status 6.
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.kunden.stream().anyMatch(k -> k.getKDNR().equals("4711") && k.get_current_status() == 6)));
    }

    /** GeofenceConfigActivity: map click, radius bar, GPS button, confirm saves the fence and reloads it. */
    @Test
    public void configSavesTheFenceAndReloadsTheSetup() {
        LocationManager locationManager = (LocationManager) AppHost.app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before launch so the app can receive the simulated fix below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.launch();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        shadowOf(locationManager).simulateLocation(here);
        // A non-zero latitude in PowerAlarm shows that the fix at 52.52, 13.405 arrived.
        assertTrue(AppHost.runUntil(3000, () -> PowerAlarm.get_location().getLatitude() != 0));
        // Both flags are written before the activity opens, and commit writes them synchronously
        // so the activity reads them at once.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app).edit()
                .putBoolean("use_gps_geofence", true).putBoolean("geofence_kdnr_4711", true).commit();

        // The kdnr extra 4711 picks which customer's fence is edited, and the saved keys below end
        // in 4711.
        GeofenceConfigActivity config = Robolectric.buildActivity(GeofenceConfigActivity.class,
                new Intent(AppHost.app, GeofenceConfigActivity.class).putExtra("kdnr", "4711")).setup().get();
        // The map field may be set after setup, so the test waits for it before reading it by
        // reflection.
        assertTrue(AppHost.runUntil(2000, () -> ReflectionHelpers.getField(config, "map") != null));
        GoogleMap map = ReflectionHelpers.getField(config, "map");
        // The listener is taken from the map object's mapClickListener field and called directly,
        // as a tap on the map would call it.
        GoogleMap.OnMapClickListener click = ReflectionHelpers.getField(map, "mapClickListener");
        click.onMapClick(new LatLng(52.50, 13.30));
        // The circle follows the click, so its centre longitude becomes 13.30.
        assertEquals(13.30, map.getCircles().get(0).getCenter().longitude, 1e-9);
        ((SeekBar) config.findViewById(R.id.seekBar)).setProgress(2550);
        assertEquals(2500, map.getCircles().get(0).getRadius(), 1e-9);
        // This moves the centre back to the simulated fix, so the saved centre is 52.52, 13.405
        // instead of the clicked 52.50, 13.30.
        config.findViewById(R.id.btn_geofence_set_current_position).performClick();
        config.findViewById(R.id.btn_geofence_confirm).performClick();
        // peek leaves the intent queued and only checks that confirm started GeofenceSetupService
        // with ACTION_GEOFENCE_RELOAD set.
        Intent setup = shadowOf(AppHost.app).peekNextStartedService();
        assertEquals(GeofenceSetupService.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra(GeofenceSetupService.ACTION_GEOFENCE_RELOAD, false));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app);
        // Latitude and longitude are stored as floats, hence the 1e-4 tolerance, while the radius
        // is stored as a long.
        assertEquals(52.52, prefs.getFloat("geofence_lat4711", 0), 1e-4);
        assertEquals(13.405, prefs.getFloat("geofence_long4711", 0), 1e-4);
        assertEquals(2500, prefs.getLong("geofence_radius4711", 0));
        assertTrue(config.isFinishing());
        // The setup service handles the reload and then stops itself.
        assertTrue(AppHost.runUntil(2000, () -> !AppHost.services.containsKey(GeofenceSetupService.class.getName())));
    }

    /** The status screen's geofence switch starts the hms build's setup service. */
    @Test
    public void statusSwitchStartsTheHmsGeofenceSetup() {
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ((Switch) status.findViewById(R.id.switch_geofence)).setChecked(true);
        Intent setup = shadowOf(AppHost.app).peekNextStartedService();
        assertEquals(HMSGeofenceSetupService.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra(HMSGeofenceSetupService.ACTION_GEOFENCE_ADD, false));
        // The setup service handles the request and then stops itself.
        assertTrue(AppHost.runUntil(2000, () -> !AppHost.services.containsKey(HMSGeofenceSetupService.class.getName())));
    }
}

/*
 * Checks that simulated GPS fixes reach the app. setUp starts AppHost, grants fine location and
 * enables GPS on the shadow LocationManager, and tearDown stops the host. One test follows a fix
 * into PowerAlarm and then into an open InfoActivity. The other enables the network provider
 * without launching and waits for LocationService to appear in AppHost.services.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) AppHost.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall clock and the elapsed-realtime clock are stamped with now, so the fix
        // carries complete, current time data.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** PowerAlarm starts HMSLocationService; its positions reach PowerAlarm and the open InfoActivity. */
    @Test
    public void positionsReachPowerAlarmAndInfoActivity() {
        AppHost.launch();
        shadowOf(locationManager).simulateLocation(at(52.52, 13.405));
        assertTrue(AppHost.runUntil(3000, () -> PowerAlarm.get_location().getLatitude() != 0));
        // Once a fix has arrived, the availability flag must read location_online.
        assertEquals(PowerAlarm.location_online, PowerAlarm.get_location_available());
        assertEquals(13.405, PowerAlarm.get_location().getLongitude(), 1e-4);

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The service asks for a position every 5 s at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A second fix after the 6 s advance must show its latitude 53.55 in the InfoActivity view
        // with id 1.
        shadowOf(locationManager).simulateLocation(at(53.55, 9.99));
        assertTrue(AppHost.runUntil(3000, () -> ((TextView) info.findViewById(1)).getText().toString().contains("53.55")));
    }

    /** PROVIDERS_CHANGED with a provider on starts LocationService as a service. */
    @Test
    public void providerChangeStartsTheLocationService() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The app is not launched, so the service has to be started by the provider change alone.
        assertTrue(AppHost.runUntil(2000, () -> AppHost.services.containsKey(LocationService.class.getName())));
    }
}

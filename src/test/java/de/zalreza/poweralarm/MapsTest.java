/*
 * Checks the map screens. HMSMapsActivity is opened from the overview's map icon and from the
 * detail's map button, and MapsActivity is opened directly with location extras. setUp starts
 * AppHost and grants fine location, and tearDown stops it. Each map is read by reflection from the
 * activity's map field, so the assertions check markers, camera, overlays and flags. opened waits
 * for the next started activity of a type and then runs queued work for 200 ms more.
 */
package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.huawei.hms.maps.HuaweiMap;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import de.zalreza.poweralarm.hms.HMSMapsActivity;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static <T extends Activity> T opened(Class<T> type) {
        // A one-element array lets the lambda hand the found activity back.
        Activity[] found = new Activity[1];
        // The assignment inside the condition keeps the first non-null result of openNext.
        AppHost.runUntil(5000, () -> (found[0] = AppHost.openNext(type)) != null);
        assertNotNull(type.getSimpleName() + " opened", found[0]);
        // The condition is never true, so this only runs queued work for 200 ms.
        AppHost.runUntil(200, () -> false);
        return type.cast(found[0]);
    }

    private static void assertAlarmOnHmsMap(HMSMapsActivity maps) {
        HuaweiMap map = ReflectionHelpers.getField(maps, "map");
        // The marker sits at the alarm's latitude, the camera is centred on its longitude, and the
        // my-location layer is on.
        assertEquals(52.520008, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(13.404954, map.getCamera().target.longitude, 1e-6);
        assertTrue(map.isMyLocationEnabled());
    }

    /** hms.HMSMapsActivity from the overview's map icon and from the detail's map button, with its options. */
    @Test
    public void hmsMapOpensFromOverviewAndDetail() {
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        int alarm = 0;
        while (!PowerAlarm.events.get(alarm).getLat().equals("52.520008")) alarm++;
        // An effectively final copy is needed so the lambdas can use the index.
        final Integer tag = alarm;

        UebersichtActivity overview = Robolectric.buildActivity(UebersichtActivity.class).setup().get();
        // The map icon is the clickable ImageView tagged with that index.
        ScreenText.find(root(overview), v -> v instanceof ImageView && tag.equals(v.getTag()) && v.hasOnClickListeners()).performClick();
        HMSMapsActivity maps = opened(HMSMapsActivity.class);
        assertAlarmOnHmsMap(maps);
        HuaweiMap map = ReflectionHelpers.getField(maps, "map");
        ((CheckBox) maps.findViewById(R.id.checkbox_map_verkehr)).performClick();
        ((CheckBox) maps.findViewById(R.id.checkbox_map_openfiremap)).performClick();
        // Traffic turns the traffic layer on, and openfiremap adds one tile overlay and sets
        // map_openfiremap_enabled.
        assertTrue(map.isTrafficEnabled());
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(AppHost.app).getBoolean("map_openfiremap_enabled", false));
        ((CheckBox) maps.findViewById(R.id.checkbox_map_openfiremap)).performClick();
        // The second openfiremap click removes the overlay again.
        assertEquals(0, map.getTileOverlays().size());

        // The detail opens from the view with the same tag whose click listener is the overview's
        // detailClick.
        ScreenText.find(root(overview), v -> tag.equals(v.getTag()) && shadowOf(v).getOnClickListener() == overview.detailClick).performClick();
        UebersichtDetailActivity detail = opened(UebersichtDetailActivity.class);
        String label = detail.getString(R.string.txt_button_map);
        // The map button is found by its label text.
        ScreenText.find(root(detail), v -> v instanceof Button && label.contentEquals(((Button) v).getText())).performClick();
        HMSMapsActivity fromDetail = opened(HMSMapsActivity.class);
        assertAlarmOnHmsMap(fromDetail);
        // The traffic choice is kept.
        assertTrue(((CheckBox) fromDetail.findViewById(R.id.checkbox_map_verkehr)).isChecked());
    }

    /** MapsActivity with the extras that the overview's other branch gives, on the Google maps stand-in. */
    @Test
    public void googleMapShowsTheAlarmAndSetsItsOptions() {
        // lat and lng are passed as strings, and the marker and camera below must match them.
        Intent intent = new Intent(AppHost.app, MapsActivity.class)
                .putExtra("lat", "52.520008").putExtra("lng", "13.404954").putExtra("address", "Hauptstraße 12, 10178 Musterstadt");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Lets posted work run for 200 ms before the map field is read.
        AppHost.runUntil(200, () -> false);
        GoogleMap map = ReflectionHelpers.getField(maps, "map");
        assertEquals(52.520008, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(13.404954, map.getCamera().target.longitude, 1e-6);
        assertTrue(map.isMyLocationEnabled());

        ((CheckBox) maps.findViewById(R.id.checkbox_map_verkehr)).performClick();
        ((CheckBox) maps.findViewById(R.id.checkbox_map_satellite)).performClick();
        ((CheckBox) maps.findViewById(R.id.checkbox_map_openfiremap)).performClick();
        // Each checkbox toggles one option: the traffic layer, the satellite map type and one tile
        // overlay, and the satellite choice is also saved as map_satellite_enabled.
        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(1, map.getTileOverlays().size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(AppHost.app).getBoolean("map_satellite_enabled", false));
    }
}

package de.zalreza.poweralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** The Intent that Play services hands to the fence's PendingIntent on a transition. */
    private static Intent transition(int type, String requestId) {
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(52.52, 13.405, 1000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(type).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent(AppHost.app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /** Entering the fence sets status 2, leaving it status 6, both marked as coming from a geofence. */
    @Test
    public void enterGivesStatus2AndExitGivesStatus6() throws Exception {
        AppHost.launch();
        assertTrue(AppHost.register("anna.alarm@example.org", "anna-passwort1"));
        List<JSONObject> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppHost.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject action = new JSONObject(intent.getStringExtra("de.zalreza.poweralarm.PARAMETER_ACTION"));
                    if (action.optString("action").equals("set_status")) sent.add(action);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("de.zalreza.poweralarm.WEBSOCKET_SENDACTION"));

        AppHost.app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "4711|2"));
        assertTrue(AppHost.runUntil(5000, () -> sent.size() == 1));
        AppHost.app.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "4711|2"));
        assertTrue(AppHost.runUntil(5000, () -> sent.size() == 2));
        assertEquals("2", sent.get(0).getString("status"));
        assertEquals("6", sent.get(1).getString("status"));
        assertEquals("4711", sent.get(1).getString("kdnr"));
        assertEquals("1", sent.get(1).getString("geofence"));
        // The backend took it: the data that follows carries the own status 6.
        assertTrue(AppHost.runUntil(5000, () -> PowerAlarm.kunden.stream().anyMatch(k -> k.getKDNR().equals("4711") && k.get_current_status() == 6)));
    }
}

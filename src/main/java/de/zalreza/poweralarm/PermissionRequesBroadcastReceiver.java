/*
 * Defines action strings for permission-related broadcasts about fine and background location, app
 * detail settings and external storage. onReceive looks at neither the action nor the extras; it
 * only logs and sets a result.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PermissionRequesBroadcastReceiver  extends BroadcastReceiver  {

    public static final String ACTION_REQUEST_ACCESS_FINE_LOCATION = "de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_FINE_LOCATION";
    public static final String ACTION_INFO_ACCESS_FINE_LOCATION = "de.zalreza.poweralarm.ACCESS_INFO_FINE_LOCATION";
    public static final String ACTION_REQUEST_APPLICATION_DETAILS_SETTINGS = "de.zalreza.poweralarm.ACTION_APPLICATION_DETAILS_SETTINGS";
    public static final String ACTION_WRITE_EXTERNAL_STORAGE = "de.zalreza.poweralarm.WRITE_EXTERNAL_STORAGE";
    public static final String ACTION_ASK_ACCESS_FINE_LOCATION = "de.zalreza.poweralarm.ACTION_ASK_ACCESS_FINE_LOCATION";

    public static final String ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION = "de.zalreza.poweralarm.ACTION_REQUEST_ACCESS_BACKGROUND_LOCATION";
    public static final String ACTION_INFO_ACCESS_BACKGROUND_LOCATION = "de.zalreza.poweralarm.ACCESS_INFO_BACKGROUND_LOCATION";
    public static final String ACTION_ASK_ACCESS_BACKGROUND_LOCATION = "de.zalreza.poweralarm.ACTION_ASK_ACCESS_BACKGROUND_LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "onReceive");

        // Sets the result code to RESULT_OK with no data or extras, which takes effect only when
        // the broadcast is delivered as an ordered broadcast.
        setResult(Activity.RESULT_OK, null, null);
    }
}

/*
 * Names the broadcast actions and the latitude and longitude extra keys for location results.
 * onReceive only logs and answers RESULT_OK without reading the intent, a result that matters only
 * for an ordered broadcast.
 */
package de.zalreza.poweralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_LOCATION_UPDATE = "de.zalreza.poweralarm.LOCATION_UPDATE";
	public static final String ACTION_POSITION_ERROR = "de.zalreza.poweralarm.POSITION_ERROR";

	public static final String ACTION_LOCATION_NORIGHTS = "de.zalreza.poweralarm.LOCATION_NORIGHTS";
	public static final String ACTION_LOCATION_ONLINE = "de.zalreza.poweralarm.LOCATION_ONLINE";
	public static final String ACTION_LOCATION_OFFLINE = "de.zalreza.poweralarm.LOCATION_OFFLINE";
	
	/**
	 * Keys for the coordinate extras; the receiver below does not read them.
	 */
	public static final String PARAMETER_LATITUDE = "de.zalreza.poweralarm.PARAMETER_LATITUDE";
	public static final String PARAMETER_LONGITUDE = "de.zalreza.poweralarm.PARAMETER_LONGITUDE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "onReceive");
        setResult(Activity.RESULT_OK, null, null);
    }
}

/*
 * Reacts to location provider changes by starting LocationService when GPS or network location is
 * on; with both off it does nothing.
 */
package de.zalreza.poweralarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class LocationProviderChangedReceiver extends BroadcastReceiver {

	/**
	 * Written on each matching broadcast and only read inside onReceive.
	 */
	boolean isGpsEnabled = false;
	boolean isNetworkEnabled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getName(), "Location Providers changed 1");
		// matches treats the string as a regex, whose dots also match any character; the intent's
		// action must be non-null here.
		if  (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
			Log.d(getClass().getName(), "Location Providers changed");

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			isGpsEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	        isNetworkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

	        if(isGpsEnabled || isNetworkEnabled) {
	            Intent thisService = new Intent(context, LocationService.class);
	            context.startService(thisService);
	        }
		}
	}
}

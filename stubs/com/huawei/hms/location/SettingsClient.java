package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for Huawei Location Kit's settings client (no registry serves HMS here): asks Android's
 * LocationManager whether a provider that the requests can use is on.
 */
public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when GPS (for high-accuracy requests) or the network provider is enabled. */
    public boolean checkLocationSettings(LocationSettingsRequest request) {
        // Answers at once with a boolean; Huawei's returns a Task.
        boolean highAccuracy = false;
        for (LocationRequest r : request.requests) {
            highAccuracy |= r.priority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !highAccuracy && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

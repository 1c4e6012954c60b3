package com.huawei.hms.location;

import android.content.Context;

/** Stand-in for Huawei Location Kit's client factory (no registry serves HMS here). */
public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}

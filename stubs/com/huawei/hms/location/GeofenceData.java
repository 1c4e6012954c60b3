package com.huawei.hms.location;

import android.content.Intent;

/**
 * Stand-in for Huawei Location Kit's geofence event (no registry serves HMS here): read from an
 * Intent whose int extra EXTRA_CONVERSION is one of Geofence's *_GEOFENCE_CONVERSION values.
 */
public class GeofenceData {
    public static final String EXTRA_CONVERSION = "com.huawei.hms.location.geofence_conversion";

    private final int conversion;

    private GeofenceData(int conversion) {
        this.conversion = conversion;
    }

    /** Null when the Intent carries no geofence event. */
    public static GeofenceData getDataFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CONVERSION)) return null;
        return new GeofenceData(intent.getIntExtra(EXTRA_CONVERSION, 0));
    }

    public int getConversion() {
        return conversion;
    }
}

package com.huawei.hms.location;

import android.location.Location;

import java.util.List;

/** Stand-in for Huawei Location Kit's delivered positions (no registry serves HMS here). */
public class LocationResult {
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}

package com.huawei.hms.location;

/** Stand-in for Huawei Location Kit's update callback (no registry serves HMS here). */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

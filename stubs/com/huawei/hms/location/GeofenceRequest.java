package com.huawei.hms.location;

/** Stand-in for Huawei Location Kit's geofence request (no registry serves HMS here): a type only. */
public class GeofenceRequest {
}

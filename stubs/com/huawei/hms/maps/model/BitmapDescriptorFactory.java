package com.huawei.hms.maps.model;

/** Stand-in for Huawei Map Kit's marker image factory (no registry serves HMS here). */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

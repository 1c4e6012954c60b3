package com.huawei.hms.maps.model;

/** Stand-in for Huawei Map Kit's marker image (no registry serves HMS here): a resource id. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

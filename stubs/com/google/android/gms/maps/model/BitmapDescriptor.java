package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker image (no registry serves it here): a resource id or a hue. */
public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}

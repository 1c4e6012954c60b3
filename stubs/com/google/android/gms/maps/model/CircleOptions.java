package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' circle description (no registry serves it here). */
public final class CircleOptions {
    LatLng center;
    double radius;
    /**
     * Stroke color defaults to 0 here, where the real options default to opaque black.
     */
    int strokeColor, fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}

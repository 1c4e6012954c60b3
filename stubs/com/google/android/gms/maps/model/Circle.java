package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a circle on the Google Maps stand-in (no registry serves it here), held in the
 * map's list until removed.
 */
public final class Circle {
    private final List<Circle> owner;
    private final CircleOptions options;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        owner.remove(this);
    }
}

package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a marker on the Google Maps stand-in (no registry serves it here): a copy of the
 * options it was added with, held in the map's list until removed.
 */
public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final boolean visible;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
    }
}

package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' tile source type (no registry serves it here). */
public interface TileProvider {
}

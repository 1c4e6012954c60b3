package com.google.android.gms.maps;

/** Stand-in for Google Maps' map-ready callback (no registry serves it here). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

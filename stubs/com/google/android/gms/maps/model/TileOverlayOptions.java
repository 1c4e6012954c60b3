package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' tile overlay description (no registry serves it here). */
public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}

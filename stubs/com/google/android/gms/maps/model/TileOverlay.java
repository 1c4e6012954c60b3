package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a tile overlay on the Google Maps stand-in (no registry serves it here), held in
 * the map's list until removed.
 */
public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        this.tileProvider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void remove() {
        owner.remove(this);
    }
}

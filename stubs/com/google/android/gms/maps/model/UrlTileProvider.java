package com.google.android.gms.maps.model;

import java.net.URL;

/** Stand-in for Google Maps' URL tile source (no registry serves it here): tile size and URL. */
public abstract class UrlTileProvider implements TileProvider {
    private final int width, height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}

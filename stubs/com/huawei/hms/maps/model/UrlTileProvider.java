package com.huawei.hms.maps.model;

import java.net.URL;

/** Stand-in for Huawei Map Kit's URL tile source (no registry serves HMS here): tile size and URL. */
public abstract class UrlTileProvider implements TileProvider {
    private final int width, height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}

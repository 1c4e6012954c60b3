package com.huawei.hms.maps.model;

/** Stand-in for Huawei Map Kit's tile overlay description (no registry serves HMS here). */
public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}

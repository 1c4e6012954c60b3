package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

/** Stand-in for Huawei Map Kit's camera move factory (no registry serves HMS here). */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}

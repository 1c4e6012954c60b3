package com.huawei.hms.maps;

/** Stand-in for Huawei Map Kit's map-ready callback (no registry serves HMS here). */
public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}

package com.huawei.hms.maps.model;

/** Stand-in for Huawei Map Kit's tile source type (no registry serves HMS here). */
public interface TileProvider {
}

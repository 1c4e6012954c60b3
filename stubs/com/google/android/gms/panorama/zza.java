package com.google.android.gms.panorama;

import com.google.android.gms.common.Feature;

/**
 * Stand-in for the Panorama API's feature constant (no registry serves it here), which
 * com.google.android.gms.internal.panorama.zzn requires of the service.
 */
public final class zza {
    public static final Feature zza = new Feature("panorama", 1L);

    private zza() {
    }
}

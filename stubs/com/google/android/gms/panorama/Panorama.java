package com.google.android.gms.panorama;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.panorama.zzn;

/**
 * Stand-in for the Panorama API's entry point (no registry serves it here): only the client key
 * that the first commit's com.google.android.gms.internal.panorama calls are queued under.
 */
public final class Panorama {
    public static final Api.ClientKey<zzn> zza = new Api.ClientKey<>();

    private Panorama() {
    }
}

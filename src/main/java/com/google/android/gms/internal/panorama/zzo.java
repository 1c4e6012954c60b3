/*
 * Immutable result of a panorama load, pairing a required status with an optional viewer intent.
 */
package com.google.android.gms.internal.panorama;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.panorama.PanoramaApi;

final class zzo implements PanoramaApi.PanoramaResult {
    private final Status zza;
    private final Intent zzb;

    public zzo(Status status, Intent viewerIntent) {
        // A null status throws here, so getStatus never returns null. The viewer intent may be
        // null, as in the failed results built by zzj.
        this.zza = Preconditions.checkNotNull(status);
        this.zzb = viewerIntent;
    }

    @Override
    public final Status getStatus() {
        return this.zza;
    }

    @Override // com.google.android.gms.panorama.PanoramaApi.PanoramaResult
    public final Intent getViewerIntent() {
        return this.zzb;
    }
}

/*
 * Public entry point for panorama loading. Each method wraps the URI in a call object, enqueues it
 * on the client and returns that call's pending result.
 */
package com.google.android.gms.internal.panorama;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.panorama.PanoramaApi;

public final class zzm implements PanoramaApi {
    @Override // com.google.android.gms.panorama.PanoramaApi
    public final PendingResult<PanoramaApi.PanoramaResult> loadPanoramaInfo(GoogleApiClient apiClient, Uri imageUri) {
        return apiClient.enqueue(new zzg(this, apiClient, imageUri));
    }

    /**
     * Use this variant when the service can't read the URI on its own; the grant lasts until the
     * reply arrives.
     */
    @Override // com.google.android.gms.panorama.PanoramaApi
    public final PendingResult<PanoramaApi.PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient apiClient, Uri imageUri) {
        return apiClient.enqueue(new zzh(this, apiClient, imageUri));
    }
}

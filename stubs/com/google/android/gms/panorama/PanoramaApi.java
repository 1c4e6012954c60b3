package com.google.android.gms.panorama;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Panorama API's interface (no registry serves it here), as the first commit's
 * com.google.android.gms.internal.panorama.zzm and zzo implement it.
 */
public interface PanoramaApi {
    PendingResult<PanoramaResult> loadPanoramaInfo(GoogleApiClient client, Uri imageUri);

    PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient client, Uri imageUri);

    interface PanoramaResult extends Result {
        Intent getViewerIntent();
    }
}

/*
 * Base for panorama calls whose failure result is a zzo.
 */
package com.google.android.gms.internal.panorama;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzj extends zzl {
    public zzj(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return new zzo(status, null);
    }
}

/*
 * Plain panorama info request. When run, it sends the URI without granting access, and a zzk
 * delivers the reply to this pending call.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class zzg extends zzj {
    final Uri zza;

    zzg(zzm api, GoogleApiClient googleApiClient, Uri uri) {
        super(googleApiClient);
        this.zza = uri;
    }

    @Override // com.google.android.gms.internal.panorama.zzl
    protected final void zza(Context context, zzf service) throws RemoteException {
        service.zzc(new zzk(this), this.zza, null, false);
    }
}

/*
 * Panorama request that first lends the service read access to the URI and then sends it. A zzi
 * takes the access back when the reply arrives.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;

final class zzh extends zzj {
    final Uri zza;

    zzh(zzm api, GoogleApiClient googleApiClient, Uri uri) {
        super(googleApiClient);
        this.zza = uri;
    }

    @Override // com.google.android.gms.internal.panorama.zzl
    protected final void zza(Context context, zzf service) throws RemoteException {
        zzk resultCallbacks = new zzk(this);
        Uri uri = this.zza;
        // Flag 1 is read access, granted to the service's package before the call so the service
        // can open the image.
        context.grantUriPermission("com.google.android.gms", uri, 1);
        zzi permissionRevokingCallbacks = new zzi(context, uri, resultCallbacks);
        try {
            service.zzc(permissionRevokingCallbacks, uri, null, true);
        } catch (RemoteException e) {
            context.revokeUriPermission(uri, 1);
            throw e;
        } catch (RuntimeException e2) {
            context.revokeUriPermission(uri, 1);
            throw e2;
        }
    }
}

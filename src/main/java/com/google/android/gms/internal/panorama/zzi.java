/*
 * Callback wrapper that revokes the URI read grant made in zzh, then forwards the result unchanged
 * to the delegate.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

final class zzi extends zzd {
    final Context zza;
    final Uri zzb;
    final zze zzc;

    zzi(Context context, Uri uri, zze delegate) {
        this.zza = context;
        this.zzb = uri;
        this.zzc = delegate;
    }

    @Override // com.google.android.gms.internal.panorama.zze
    public final void zzb(int statusCode, Bundle metadata, int error, Intent viewerIntent) throws RemoteException {
        // Revoking first means the grant is already gone by the time the caller sees the result.
        this.zza.revokeUriPermission(this.zzb, 1);
        this.zzc.zzb(statusCode, metadata, error, viewerIntent);
    }
}

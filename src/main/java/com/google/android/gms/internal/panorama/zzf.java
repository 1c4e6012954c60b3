/*
 * Client-side proxy that packs a panorama load request and sends it one-way. The result comes back
 * later through the callbacks binder written into the request.
 */
package com.google.android.gms.internal.panorama;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzf extends zza implements IInterface {
    zzf(IBinder binder) {
        super(binder, "com.google.android.gms.panorama.internal.IPanoramaService");
    }

    public final void zzc(zze callbacks, Uri uri, Bundle bundle, boolean grantAccess) throws RemoteException {
        Parcel parcel = zza();
        int ignored = zzc.zza;
        // The cast needs a Binder-backed zze such as zzk or zzi, and the service calls back
        // through this reference.
        parcel.writeStrongBinder((IBinder) callbacks);
        zzc.zzb(parcel, uri);
        zzc.zzb(parcel, null);
        // The flag travels as an int: 1 for true, 0 for false.
        parcel.writeInt(grantAccess ? 1 : 0);
        zzb(1, parcel);
    }
}

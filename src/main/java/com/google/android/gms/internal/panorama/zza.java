/*
 * Base Binder proxy for the panorama service. Subclasses build a request with zza, which stamps
 * the interface token, then write their arguments and pass the parcel to zzb to send.
 */
package com.google.android.gms.internal.panorama;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    private final IBinder zza;
    private final String zzb;

    protected final Parcel zza() {
        Parcel obtain = Parcel.obtain();
        // The token lets the service check that the caller speaks the matching interface before it
        // reads any arguments.
        obtain.writeInterfaceToken(this.zzb);
        return obtain;
    }

    // Sends the parcel as a one-way transaction and recycles it afterwards.
    protected final void zzb(int code, Parcel parcel) throws RemoteException {
        try {
            this.zza.transact(1, parcel, null, 1);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws, so
            // callers must not touch the parcel after this call.
            parcel.recycle();
        }
    }

    protected zza(IBinder binder, String descriptor) {
        this.zza = binder;
        this.zzb = "com.google.android.gms.panorama.internal.IPanoramaService";
    }

    @Override
    public final IBinder asBinder() {
        return this.zza;
    }
}

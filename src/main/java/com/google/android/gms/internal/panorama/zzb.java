/*
 * Receiving side of the callback interface. onTransact checks each incoming call and hands it to
 * zza, which subclasses override to decode the arguments.
 */
package com.google.android.gms.internal.panorama;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    protected zzb(String interfaceDescriptor) {
        attachInterface(this, "com.google.android.gms.panorama.internal.IPanoramaCallbacks");
    }

    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0x00FFFFFF are system transactions, such as interface queries, that Binder
        // handles itself, and they reach zza only if Binder declines them. Ordinary codes must
        // carry the matching token, or enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return zza(code, data, reply, flags);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}

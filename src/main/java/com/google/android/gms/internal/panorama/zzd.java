/*
 * Decodes callback transaction 1 into a call to zzb, so subclasses only implement the typed
 * method.
 */
package com.google.android.gms.internal.panorama;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzd extends zzb implements zze {
    public zzd() {
        super("com.google.android.gms.panorama.internal.IPanoramaCallbacks");
    }

    @Override // com.google.android.gms.internal.panorama.zzb
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Other codes return false, which Binder reports as an unknown transaction.
        if (code != 1) {
            return false;
        }
        // Fields are read in the order the sender wrote them: status, metadata bundle, error, then
        // viewer intent.
        int statusCode = data.readInt();
        Bundle metadata = (Bundle) zzc.zza(data, Bundle.CREATOR);
        int error = data.readInt();
        Intent viewerIntent = (Intent) zzc.zza(data, Intent.CREATOR);
        int dataAvail = data.dataAvail();
        // Leftover bytes mean the layout doesn't match, so the call is rejected before zzb runs.
        if (dataAvail > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataAvail);
        }
        zzb(statusCode, metadata, error, viewerIntent);
        reply.writeNoException();
        return true;
    }
}

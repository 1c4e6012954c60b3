/*
 * Shared base for panorama API calls. The framework calls doExecute with the connected zzn, which
 * passes its context and service proxy to the subclass's zza.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.panorama.Panorama;

abstract class zzl extends BaseImplementation.ApiMethodImpl {
    protected abstract void zza(Context context, zzf service) throws RemoteException;

    @Override
    public final void setResult(Object obj) {
        super.setResult((Result) obj);
    }

    protected zzl(GoogleApiClient googleApiClient) {
        super(Panorama.zza, googleApiClient);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zzn client = (zzn) anyClient;
        // The context is passed along so subclasses can grant or revoke URI access around the
        // call.
        zza(client.getContext(), (zzf) client.getService());
    }
}

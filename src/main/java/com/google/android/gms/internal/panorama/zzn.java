/*
 * Connection client for the panorama service. The framework binds using the start action, checks
 * the minimum service version and the required feature, and turns the returned binder into a zzf
 * proxy. Calls built on zzl then reach that proxy through getService. The descriptor here must
 * match the token zza writes, or the service's interface check fails.
 */
package com.google.android.gms.internal.panorama;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class zzn extends GmsClient {
    @Override
    public final int getMinApkVersion() {
        // The installed service must be at least this version for the client to connect.
        return 12451000;
    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    public zzn(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 3, clientSettings, (ConnectionCallbacks) connectionCallbacks, (OnConnectionFailedListener) onConnectionFailedListener);
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return new Feature[]{com.google.android.gms.panorama.zza.zza};
    }

    @Override
    protected final String getServiceDescriptor() {
        // Used both to look up a local interface and as the name the service checks against each
        // request's token.
        return "com.google.android.gms.panorama.internal.IPanoramaService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.panorama.service.START";
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        zzf service;
        // A null binder yields a null service.
        if (iBinder == null) {
            service = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.panorama.internal.IPanoramaService");
            // If the binder already holds a zzf under this descriptor, that object is reused.
            // Otherwise a new proxy wraps the binder.
            if (queryLocalInterface instanceof zzf) {
                service = (zzf) queryLocalInterface;
            } else {
                service = new zzf(iBinder);
            }
        }
        return service;
    }
}

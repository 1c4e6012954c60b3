/*
 * Typed callback through which the service reports a panorama load result: status, metadata
 * bundle, error code and viewer intent.
 */
package com.google.android.gms.internal.panorama;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface zze extends IInterface {
    void zzb(int statusCode, Bundle metadata, int error, Intent viewerIntent) throws RemoteException;
}

/*
 * Turns the raw callback into a zzo result and posts it to the waiting pending call.
 */
package com.google.android.gms.internal.panorama;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzk extends zzd {
    private final BaseImplementation.ResultHolder zza;

    public zzk(BaseImplementation.ResultHolder resultHolder) {
        this.zza = resultHolder;
    }

    @Override // com.google.android.gms.internal.panorama.zze
    public final void zzb(int statusCode, Bundle metadata, int error, Intent viewerIntent) {
        PendingIntent pendingIntent;
        // A missing bundle just means no resolution. Otherwise the bundle's "pendingIntent" entry,
        // if present, becomes the Status resolution. For example, code 0 with null metadata gives
        // Status(0, null, null).
        if (metadata == null) {
            pendingIntent = null;
        } else {
            pendingIntent = (PendingIntent) metadata.getParcelable("pendingIntent");
        }
        this.zza.setResult(new zzo(new Status(statusCode, null, pendingIntent), viewerIntent));
    }
}

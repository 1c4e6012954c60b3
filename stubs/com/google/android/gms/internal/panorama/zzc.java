package com.google.android.gms.internal.panorama;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Panorama library's parcel helper (no registry serves it here), written from
 * its callers zzd and zzf: a nullable Parcelable travels as an int flag (0 = null, 1 = present)
 * followed by the object.
 */
public final class zzc {
    public static final int zza = 0;

    private zzc() {
    }

    public static <T extends Parcelable> T zza(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void zzb(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}

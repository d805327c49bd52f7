/*
 * Wraps a remote binder so callers can build request parcels that begin with an interface token
 * and send them as one-way transactions.
 */
package com.google.android.gms.internal.gcm;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzd
        implements IInterface {

    public final IBinder zzd;
    public final String zze_2;

    public zzd(
            IBinder binder, String tag) {
        this.zzd = binder;
        this.zze_2 = tag;
    }

    @Override
    public IBinder asBinder() {
        return zzd;
    }

    /**
     * Callers write their arguments after the token, then pass this parcel to a, which recycles
     * it.
     */
    public final Parcel zzd() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(zze_2);
        return parcel;
    }

    public final void a(int code, Parcel parcel)
            throws RemoteException {
        try {
            // Transaction code, sent one-way with no reply parcel
            zzd.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Runs even when transact throws, so the caller must not reuse the parcel afterward.
            parcel.recycle();
        }
    }
}

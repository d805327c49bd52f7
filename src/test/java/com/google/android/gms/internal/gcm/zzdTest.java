/*
 * Checks the zzd proxy against a local Binder. The parcel the proxy hands out must reach the
 * receiver under the given code as a one-way call. It must be recycled afterwards, both when the
 * transaction succeeds and when the receiver throws.
 */
package com.google.android.gms.internal.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class zzdTest {
    private static final String TOKEN = "com.google.android.gms.gcm.ITest";

    private static class Receiver extends Binder {
        int code;
        int flags;
        boolean fail;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface throws unless the parcel begins with this interface token, so a
            // parcel not prepared for TOKEN fails the test here.
            data.enforceInterface(TOKEN);
            this.code = code;
            this.flags = flags;
            if (fail) {
                throw new RemoteException("refused");
            }
            return true;
        }
    }

    @Test
    public void sendsTheParcelOneWayAsTheGivenCodeAndRecyclesIt() throws RemoteException {
        Receiver receiver = new Receiver();
        zzd proxy = new zzd(receiver, TOKEN);
        Parcel parcel = proxy.zzd();
        proxy.a(7, parcel);
        assertEquals(7, receiver.code);
        assertEquals(IBinder.FLAG_ONEWAY, receiver.flags);
        // Parcel.obtain hands back a pooled instance, so getting the same object again shows that
        // the sent parcel was recycled.
        assertSame(parcel, Parcel.obtain());

        receiver.fail = true;
        Parcel failing = proxy.zzd();
        try {
            proxy.a(3, failing);
            fail("the send's failure is passed on");
        } catch (RemoteException expected) {
            // Even when the send throws, the parcel must already be back in the pool.
            assertSame(failing, Parcel.obtain());
        }
    }
}

/*
 * Client side of IServiceReadyCallback: it sends onServiceReady over the held binder as a one-way
 * transaction.
 */
package com.lorvirel.playerprolegacy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceReadyCallbackProxy implements IServiceReadyCallback {
    private IBinder mRemote;

    ServiceReadyCallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public final void onServiceReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.lorvirel.playerprolegacy.IServiceReadyCallback");
            // FLAG_ONEWAY with a null reply returns without waiting for the receiver, and the stub
            // side writes no reply to match.
            mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even if transact throws.
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }
}

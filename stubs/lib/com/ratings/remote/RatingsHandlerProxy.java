/*
 * Each call writes the interface token and its arguments in the order
 * RatingsHandlerStub.onTransact reads them, sends FIRST_CALL_TRANSACTION for getRating or one more
 * for setRating, rethrows any exception in the reply, and recycles both parcels.
 */
package com.ratings.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in (with RatingsHandler) for the sync app's client library: the client side of
 * RatingsHandler for a service in another process; each call is one transaction.
 */
final class RatingsHandlerProxy implements RatingsHandler {
    private final IBinder remote;

    RatingsHandlerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public int getRating(String title, String artist, String album) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingsHandlerStub.DESCRIPTOR);
            data.writeString(title);
            data.writeString(artist);
            data.writeString(album);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRating(String title, String artist, String album, int rating)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(RatingsHandlerStub.DESCRIPTOR);
            data.writeString(title);
            data.writeString(artist);
            data.writeString(album);
            data.writeInt(rating);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

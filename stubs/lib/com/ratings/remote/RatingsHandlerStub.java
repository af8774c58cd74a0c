package com.ratings.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in (with RatingsHandler) for the sync app's client library: the service side of
 * RatingsHandler; the service subclasses it, and clients turn its binder into a RatingsHandler
 * with asInterface.
 */
public abstract class RatingsHandlerStub extends Binder implements RatingsHandler {
    static final String DESCRIPTOR = "com.ratings.remote.RatingsHandler";

    public RatingsHandlerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The binder's own object in this process, else a proxy that marshals each call. */
    public static RatingsHandler asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof RatingsHandler)
            return (RatingsHandler) iin;
        return new RatingsHandlerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case FIRST_CALL_TRANSACTION: {
            data.enforceInterface(DESCRIPTOR);
            int rating = getRating(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(rating);
            return true;
        }
        case FIRST_CALL_TRANSACTION + 1:
            data.enforceInterface(DESCRIPTOR);
            setRating(data.readString(), data.readString(), data.readString(), data.readInt());
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}

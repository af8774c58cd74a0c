/*
 * Receiving side of IServiceReadyCallback: subclasses implement onServiceReady, and onTransact
 * turns transaction 1 into that call.
 */
package com.lorvirel.playerprolegacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceReadyCallbackStub extends Binder implements IServiceReadyCallback {
    public ServiceReadyCallbackStub() {
        // Attaching the descriptor lets queryLocalInterface return this object, so a registration
        // from the same process skips ServiceReadyCallbackProxy.
        attachInterface(this, "com.lorvirel.playerprolegacy.IServiceReadyCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        // The descriptor query is answered with the descriptor string only.
        case 1598968902: {
            reply.writeString("com.lorvirel.playerprolegacy.IServiceReadyCallback");
            return true;
        }
        case 1: {
            data.enforceInterface("com.lorvirel.playerprolegacy.IServiceReadyCallback");
            // No reply is written because callers send this transaction one-way with a null reply.
            onServiceReady();
            return true;
        }
        }
        return super.onTransact(code, data, reply, flags);
    }
}

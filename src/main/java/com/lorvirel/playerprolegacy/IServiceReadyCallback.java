/*
 * A Binder callback with a single no-argument method, onServiceReady.
 */
package com.lorvirel.playerprolegacy;

import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceReadyCallback extends IInterface {
    public void onServiceReady() throws RemoteException;
}

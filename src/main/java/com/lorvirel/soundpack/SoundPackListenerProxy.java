/*
 * Forwards onStateChanged calls over a binder to a listener in another process, writing the
 * interface token and then the flag as an int, in the layout SoundPackListenerStub reads.
 */
package com.lorvirel.soundpack;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class SoundPackListenerProxy implements SoundPackListener
{
	private IBinder remote;
	
	SoundPackListenerProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public final void onStateChanged(boolean isPlaying) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(SoundPackListenerStub.DESCRIPTOR);
		    data.writeInt(isPlaying ? 1 : 0);
			// Flag 0 makes this a two-way call that waits for the reply, and readException
			// rethrows any exception the other side recorded.
			remote.transact(SoundPackListenerStub.TRANSACTION_onStateChanged, data, reply, 0);
			reply.readException();
		}
		finally
		{
		    reply.recycle();
		    data.recycle();
		}
	}

	@Override
	public final IBinder asBinder()
	{
		return remote;
	}
}

/*
 * Receives listener calls on the binder side. The constructor registers this object under
 * DESCRIPTOR, so a lookup in the same process returns it directly. onTransact checks the token,
 * turns the int back into a boolean and calls the subclass's onStateChanged.
 */
package com.lorvirel.soundpack;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SoundPackListenerStub extends Binder implements SoundPackListener
{
    /**
     * Must equal the token SoundPackListenerProxy writes and the literal the service stub looks
     * up, or enforceInterface rejects the call.
     */
    static final String DESCRIPTOR = "com.lorvirel.playerpro.soundpack.ISoundPackListener";
    static final int TRANSACTION_onStateChanged = 1;

    public SoundPackListenerStub()
    {
		attachInterface(this, DESCRIPTOR);
    }
   
    @Override
    public IBinder asBinder()
    {
		return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    		throws RemoteException
    {
        switch (code)
        {
	        case TRANSACTION_onStateChanged:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean isPlaying = data.readInt() != 0;
	            onStateChanged(isPlaying);
	            reply.writeNoException();
	            return true;
	        }
	        // Answers a descriptor query without a token check.
	        case INTERFACE_TRANSACTION:
	        {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
        }
        return super.onTransact(code, data, reply, flags);
    }
}

/*
 * Callback interface through which the sound service reports playback state changes.
 */
package com.lorvirel.soundpack;

import android.os.IInterface;
import android.os.RemoteException;

public interface SoundPackListener extends IInterface
{
	void onStateChanged(boolean isPlaying) throws RemoteException;
}

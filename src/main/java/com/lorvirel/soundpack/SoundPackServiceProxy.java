package com.lorvirel.soundpack;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SoundPackService; it turns each call into a Binder transaction on remote, writing
 * the arguments in the order and types that SoundPackServiceStub.onTransact reads them.
 */
final class SoundPackServiceProxy implements SoundPackService
{
	private IBinder remote;

	SoundPackServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	/**
	 * A parcel for one call, with the interface token first, as the stub checks it before the
	 * arguments.
	 */
	private static Parcel request()
	{
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(SoundPackServiceStub.DESCRIPTOR);
		return data;
	}

	/**
	 * Sends a synchronous call and returns the reply past its exception marker, rethrowing what
	 * the remote side wrote there. The data parcel goes back to the pool; the reply is the
	 * caller's to read and recycle.
	 */
	private Parcel send(int code, Parcel data) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try
		{
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		}
		catch (RemoteException | RuntimeException e)
		{
			reply.recycle();
			throw e;
		}
		finally
		{
			data.recycle();
		}
	}

	private void call(int code, Parcel data) throws RemoteException
	{
		send(code, data).recycle();
	}

	private void callWith(int code, int value) throws RemoteException
	{
		Parcel data = request();
		data.writeInt(value);
		call(code, data);
	}

	private void callWith(int code, float value) throws RemoteException
	{
		Parcel data = request();
		data.writeFloat(value);
		call(code, data);
	}

	private void callWith(int code, String value) throws RemoteException
	{
		Parcel data = request();
		data.writeString(value);
		call(code, data);
	}

	private int callForInt(int code, Parcel data) throws RemoteException
	{
		Parcel reply = send(code, data);
		try
		{
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
		}
	}

	private long callForLong(int code, Parcel data) throws RemoteException
	{
		Parcel reply = send(code, data);
		try
		{
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
		}
	}

	private String[] callForStrings(int code) throws RemoteException
	{
		Parcel reply = send(code, request());
		try
		{
			return reply.createStringArray();
		}
		finally
		{
			reply.recycle();
		}
	}

	@Override
	public final long seekTo(long pos) throws RemoteException
	{
		Parcel data = request();
		data.writeLong(pos);
		return callForLong(SoundPackServiceStub.TRANSACTION_seekTo, data);
	}

	@Override
	public final long getPosition() throws RemoteException
	{
		return callForLong(SoundPackServiceStub.TRANSACTION_getPosition, request());
	}

	@Override
	public final long getDuration() throws RemoteException
	{
		return callForLong(SoundPackServiceStub.TRANSACTION_getDuration, request());
	}

	@Override
	public final void pause() throws RemoteException
	{
		call(SoundPackServiceStub.TRANSACTION_pause, request());
	}

	@Override
	public final void stop() throws RemoteException
	{
		call(SoundPackServiceStub.TRANSACTION_stop, request());
	}

	@Override
	public final void setEnabled(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setEnabled, enable ? 1 : 0);
	}

	@Override
	public final void skipNext() throws RemoteException
	{
		call(SoundPackServiceStub.TRANSACTION_skipNext, request());
	}

	@Override
	public final boolean containsSound(String path, long time) throws RemoteException
	{
		Parcel data = request();
		data.writeString(path);
		data.writeLong(time);
		return callForInt(SoundPackServiceStub.TRANSACTION_containsSound, data) != 0;
	}

	@Override
	public final void registerListener(SoundPackListener listener) throws RemoteException
	{
		Parcel data = request();
		data.writeStrongBinder(listener != null ? listener.asBinder() : null);
		call(SoundPackServiceStub.TRANSACTION_registerListener, data);
	}

	@Override
	public final void setPreset(int preset) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setPreset, preset);
	}

	@Override
	public final void setReverb(int preset) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReverb, preset);
	}

	@Override
	public final void setStereoWidth(int preset) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setStereoWidth, preset);
	}

	@Override
	public final void setLoudness(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setLoudness, enable ? 1 : 0);
	}

	@Override
	public final void setTempo(int tempo) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setTempo, tempo);
	}

	@Override
	public final void setVirtualizer(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVirtualizer, enable ? 1 : 0);
	}

	@Override
	public final void setPitchShift(int level) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setPitchShift, level);
	}

	@Override
	public final void setVolume(float volume) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVolume, volume);
	}

	@Override
	public final void setBass(float level) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setBass, level);
	}

	@Override
	public final void setBypass(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setBypass, enable ? 1 : 0);
	}

	@Override
	public final void configure(boolean reverb, int reverbPreset, boolean bass, float bassBoost, float bassFreq) throws RemoteException
	{
		Parcel data = request();
		data.writeInt(reverb ? 1 : 0);
		data.writeInt(reverbPreset);
		data.writeInt(bass ? 1 : 0);
		data.writeFloat(bassBoost);
		data.writeFloat(bassFreq);
		call(SoundPackServiceStub.TRANSACTION_configure, data);
	}

	@Override
	public final void setBandLevels(int[] levels) throws RemoteException
	{
		Parcel data = request();
		data.writeIntArray(levels);
		call(SoundPackServiceStub.TRANSACTION_setBandLevels, data);
	}

	@Override
	public final void setBandLevel(int band, int level) throws RemoteException
	{
		Parcel data = request();
		data.writeInt(band);
		data.writeInt(level);
		call(SoundPackServiceStub.TRANSACTION_setBandLevel, data);
	}

	@Override
	public final void setOutputMode(int value) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setOutputMode, value);
	}

	@Override
	public final int getCurrentPreset() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getCurrentPreset, request());
	}

	@Override
	public final void setNormalize(boolean normalize) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setNormalize, normalize ? 1 : 0);
	}

	@Override
	public final boolean isPlaying() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isPlaying, request()) != 0;
	}

	@Override
	public final void setBalance(float level, float pan) throws RemoteException
	{
		Parcel data = request();
		data.writeFloat(level);
		data.writeFloat(pan);
		call(SoundPackServiceStub.TRANSACTION_setBalance, data);
	}

	@Override
	public final void setTreble(float level) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setTreble, level);
	}

	@Override
	public final void setSurround(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setSurround, enable ? 1 : 0);
	}

	@Override
	public final boolean isMuted() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isMuted, request()) != 0;
	}

	@Override
	public final void setSoundPack(String soundPack) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setSoundPack, soundPack);
	}

	@Override
	public final void setEnhancer(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setEnhancer, enable ? 1 : 0);
	}

	@Override
	public final boolean isReady() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isReady, request()) != 0;
	}

	@Override
	public final void setChannel(int value) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setChannel, value);
	}

	@Override
	public final int getState() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getState, request());
	}

	@Override
	public final String[] getSoundPackNames() throws RemoteException
	{
		return callForStrings(SoundPackServiceStub.TRANSACTION_getSoundPackNames);
	}

	@Override
	public final void removeSound(String path) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_removeSound, path);
	}

	@Override
	public final void setMute(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setMute, enable ? 1 : 0);
	}

	@Override
	public final boolean isLooping() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isLooping, request()) != 0;
	}

	@Override
	public final void setDelay(int delay) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setDelay, delay);
	}

	@Override
	public final int getIndex() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getIndex, request());
	}

	@Override
	public final String[] getPresetNames() throws RemoteException
	{
		return callForStrings(SoundPackServiceStub.TRANSACTION_getPresetNames);
	}

	@Override
	public final IBinder asBinder()
	{
		return remote;
	}
}

/*
 * Builds one Binder transaction for each SoundPackService method and reads the typed result back.
 * Every call starts from request(), which obtains a parcel and writes the interface token. The
 * method then appends its arguments, and send() transacts synchronously, checks the reply for a
 * remote exception and recycles the request parcel. Single-argument setters go through the
 * callWith overloads; results come back through callForInt, callForLong or callForStrings, and
 * void methods go through call(), which drops the reply once it has been checked. Booleans cross
 * as the ints 1 and 0 in both directions, and each reply is recycled by the helper that read it.
 */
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
	/**
	 * The binder every transaction goes to; it is assigned only in the constructor and is also
	 * returned unchanged by asBinder.
	 */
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
		// Parcels come from the platform pool and must be recycled exactly once; send() takes over
		// that duty for this parcel.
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
			// Flags 0 make this a synchronous call, so the reply has been filled in by the time
			// transact returns.
			remote.transact(code, data, reply, 0);
			// Throws the exception the remote side recorded at the head of the reply; on success
			// it leaves the read position at the first result value, which is why callers read
			// their results straight after this.
			reply.readException();
			return reply;
		}
		catch (RemoteException | RuntimeException e)
		{
			// Only the failure path recycles the reply here; on success it is returned and the
			// caller recycles it, so recycling it in finally would hand out a pooled parcel.
			reply.recycle();
			throw e;
		}
		finally
		{
			// The request is recycled on every path, so a parcel passed to send() must not be
			// touched again by the caller.
			data.recycle();
		}
	}

	private void call(int code, Parcel data) throws RemoteException
	{
		// Even void methods wait for and check the reply, so an exception recorded on the service
		// side still reaches this caller.
		send(code, data).recycle();
	}

	/**
	 * This overload also carries every boolean setter, which passes 1 for true and 0 for false.
	 */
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
			// Reads the first value after the exception header; the boolean getters treat any
			// nonzero value as true, so a reply of 1 gives true and 0 gives false.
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

	/**
	 * Sends only the interface token, for getters that take no arguments; createStringArray gives
	 * null when the remote side wrote a null array.
	 */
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
		// The result is whatever long the service puts in its reply, not pos echoed back.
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
	public final void release() throws RemoteException
	{
		call(SoundPackServiceStub.TRANSACTION_release, request());
	}

	@Override
	public final void stop(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_stop, enable ? 1 : 0);
	}

	@Override
	public final void start() throws RemoteException
	{
		call(SoundPackServiceStub.TRANSACTION_start, request());
	}

	@Override
	public final boolean setDataSource(String path, long time) throws RemoteException
	{
		Parcel data = request();
		data.writeString(path);
		data.writeLong(time);
		// path is written before time; a nonzero reply int is read as success.
		return callForInt(SoundPackServiceStub.TRANSACTION_setDataSource, data) != 0;
	}

	@Override
	public final void registerListener(SoundPackListener listener) throws RemoteException
	{
		Parcel data = request();
		// A null listener is sent as a null binder, so the call keeps the same argument layout.
		data.writeStrongBinder(listener != null ? listener.asBinder() : null);
		call(SoundPackServiceStub.TRANSACTION_registerListener, data);
	}

	@Override
	public final void setAudioBuffer(int size) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setAudioBuffer, size);
	}

	@Override
	public final void setAutoCrossfadeTime(int ms) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setAutoCrossfadeTime, ms);
	}

	@Override
	public final void setManualCrossfadeTime(int ms) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setManualCrossfadeTime, ms);
	}

	@Override
	public final void setGapless(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setGapless, enable ? 1 : 0);
	}

	@Override
	public final void setPriority(int priority) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setPriority, priority);
	}

	@Override
	public final void setReplayGainActive(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReplayGainActive, enable ? 1 : 0);
	}

	@Override
	public final void setReplayGainMode(int mode) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReplayGainMode, mode);
	}

	@Override
	public final void setReplayGainDefault(float gain) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReplayGainDefault, gain);
	}

	@Override
	public final void setReplayGainPreamp(float preamp) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReplayGainPreamp, preamp);
	}

	@Override
	public final void setReplayGainClipping(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setReplayGainClipping, enable ? 1 : 0);
	}

	@Override
	public final void setReplayGain(boolean enabled, int mode, boolean clipping, float preamp, float defaultGain) throws RemoteException
	{
		// All five replay-gain settings go in one transaction in parameter order: three ints, with
		// the booleans as 1 or 0, and then preamp and defaultGain as floats.
		Parcel data = request();
		data.writeInt(enabled ? 1 : 0);
		data.writeInt(mode);
		data.writeInt(clipping ? 1 : 0);
		data.writeFloat(preamp);
		data.writeFloat(defaultGain);
		call(SoundPackServiceStub.TRANSACTION_setReplayGain, data);
	}

	@Override
	public final void setBandLevels(int[] levels) throws RemoteException
	{
		Parcel data = request();
		// writeIntArray puts the length before the elements and writes a null array as length -1,
		// so the receiving side can tell null from empty.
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
	public final void setPreamp(int preamp) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setPreamp, preamp);
	}

	@Override
	public final int getCurrentPreset() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getCurrentPreset, request());
	}

	@Override
	public final void setEqualizerEnabled(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setEqualizerEnabled, enable ? 1 : 0);
	}

	@Override
	public final boolean isPlaying() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isPlaying, request()) != 0;
	}

	@Override
	public final void setBalance(float left, float right) throws RemoteException
	{
		Parcel data = request();
		// left is written before right, and the other end must read them in that order.
		data.writeFloat(left);
		data.writeFloat(right);
		call(SoundPackServiceStub.TRANSACTION_setBalance, data);
	}

	@Override
	public final void setVolume(float volume) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVolume, volume);
	}

	@Override
	public final void setLimiter(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setLimiter, enable ? 1 : 0);
	}

	@Override
	public final boolean isMuted() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isMuted, request()) != 0;
	}

	@Override
	public final void setBassBoostMode(String mode) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setBassBoostMode, mode);
	}

	@Override
	public final void setBassBoostEnabled(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setBassBoostEnabled, enable ? 1 : 0);
	}

	@Override
	public final boolean isReady() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isReady, request()) != 0;
	}

	@Override
	public final void setBassBoostStrength(int strength) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setBassBoostStrength, strength);
	}

	@Override
	public final int getState() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getState, request());
	}

	@Override
	public final String[] getBassBoostModes() throws RemoteException
	{
		return callForStrings(SoundPackServiceStub.TRANSACTION_getBassBoostModes);
	}

	@Override
	public final void setVirtualizerMode(String mode) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVirtualizerMode, mode);
	}

	@Override
	public final void setVirtualizerEnabled(boolean enable) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVirtualizerEnabled, enable ? 1 : 0);
	}

	@Override
	public final boolean isLooping() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_isLooping, request()) != 0;
	}

	@Override
	public final void setVirtualizerStrength(int strength) throws RemoteException
	{
		callWith(SoundPackServiceStub.TRANSACTION_setVirtualizerStrength, strength);
	}

	@Override
	public final int getIndex() throws RemoteException
	{
		return callForInt(SoundPackServiceStub.TRANSACTION_getIndex, request());
	}

	@Override
	public final String[] getVirtualizerModes() throws RemoteException
	{
		return callForStrings(SoundPackServiceStub.TRANSACTION_getVirtualizerModes);
	}

	@Override
	public final IBinder asBinder()
	{
		// Returns the same binder given to the constructor, so passing this proxy across a process
		// boundary sends the original remote reference.
		return remote;
	}
}

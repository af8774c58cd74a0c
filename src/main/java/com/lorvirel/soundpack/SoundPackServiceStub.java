/*
 * Server side of the sound service. asInterface turns a binder into a SoundPackService. onTransact
 * decodes each numbered call: it checks the interface token, reads the arguments in declared
 * order, calls the abstract method and writes the outcome. Every handled call writes the
 * no-exception marker before any return value, so the reading side checks status first. Booleans
 * cross as ints, 1 or 0, and read back as true for any nonzero value. A subclass supplies the
 * behavior of every SoundPackService method.
 */
package com.lorvirel.soundpack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SoundPackServiceStub extends Binder implements SoundPackService
{
    /**
     * Interface token that every call except INTERFACE_TRANSACTION must carry; asInterface also
     * looks up a same-process implementation by it.
     */
    static final String DESCRIPTOR = "com.lorvirel.playerpro.soundpack.ISoundPackService";
    /**
     * These codes name the method on the wire, so the caller and this stub must agree on each
     * number; renumbering one side sends calls to the wrong method. They run from 1 to 42 with
     * none repeated, starting at Binder's FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_seekTo = 1;
    static final int TRANSACTION_getPosition = 2;
    static final int TRANSACTION_getDuration = 3;
    static final int TRANSACTION_pause = 4;
    static final int TRANSACTION_release = 5;
    static final int TRANSACTION_stop = 6;
    static final int TRANSACTION_start = 7;
    static final int TRANSACTION_setDataSource = 8;
    static final int TRANSACTION_registerListener = 9;
    static final int TRANSACTION_setAudioBuffer = 10;
    static final int TRANSACTION_setAutoCrossfadeTime = 11;
    static final int TRANSACTION_setManualCrossfadeTime = 12;
    static final int TRANSACTION_setGapless = 13;
    static final int TRANSACTION_setPriority = 14;
    static final int TRANSACTION_setReplayGainActive = 15;
    static final int TRANSACTION_setReplayGainMode = 16;
    static final int TRANSACTION_setReplayGainDefault = 17;
    static final int TRANSACTION_setReplayGainPreamp = 18;
    static final int TRANSACTION_setReplayGainClipping = 19;
    static final int TRANSACTION_setReplayGain = 20;
    static final int TRANSACTION_setBandLevels = 21;
    static final int TRANSACTION_setBandLevel = 22;
    static final int TRANSACTION_setPreamp = 23;
    static final int TRANSACTION_getCurrentPreset = 24;
    static final int TRANSACTION_setEqualizerEnabled = 25;
    static final int TRANSACTION_isPlaying = 26;
    static final int TRANSACTION_setBalance = 27;
    static final int TRANSACTION_setVolume = 28;
    static final int TRANSACTION_setLimiter = 29;
    static final int TRANSACTION_isMuted = 30;
    static final int TRANSACTION_setBassBoostMode = 31;
    static final int TRANSACTION_setBassBoostEnabled = 32;
    static final int TRANSACTION_isReady = 33;
    static final int TRANSACTION_setBassBoostStrength = 34;
    static final int TRANSACTION_getState = 35;
    static final int TRANSACTION_getBassBoostModes = 36;
    static final int TRANSACTION_setVirtualizerMode = 37;
    static final int TRANSACTION_setVirtualizerEnabled = 38;
    static final int TRANSACTION_isLooping = 39;
    static final int TRANSACTION_setVirtualizerStrength = 40;
    static final int TRANSACTION_getIndex = 41;
    static final int TRANSACTION_getVirtualizerModes = 42;

    /**
     * Returns null for a null binder. When queryLocalInterface finds a SoundPackService registered
     * under DESCRIPTOR, it returns that object, and calls on it run directly without parcels.
     * Otherwise it wraps the binder in a SoundPackServiceProxy.
     */
    public static SoundPackService asInterface(IBinder obj)
    {
        if (obj == null)
        {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof SoundPackService)
        {
            return (SoundPackService) iin;
        }
        return new SoundPackServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        // Each case reads exactly what the matching caller wrote, in the same order; one
        // mismatched field shifts every field read after it.
        switch (code)
        {
	        case TRANSACTION_seekTo:
	        {
		        // enforceInterface reads the token first and throws SecurityException when it
		        // differs, so no argument is read from a parcel meant for another interface.
		        data.enforceInterface(DESCRIPTOR);
		        // Example: if the caller wrote the long 5000, pos is 5000, and the value
		        // seekTo(5000) returns goes back as a long after the status marker.
		        long pos = data.readLong();
		        long result = seekTo(pos);
		        reply.writeNoException();
		        reply.writeLong(result);
		        return true;
	        }
	        case TRANSACTION_getPosition:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // No arguments follow the token here.
	            long result = getPosition();
	            reply.writeNoException();
	            // getPosition and getDuration answer the same way as seekTo: the status marker,
	            // then one long.
	            reply.writeLong(result);
	            return true;
	        }
	        case TRANSACTION_getDuration:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            long result = getDuration();
	            reply.writeNoException();
	            reply.writeLong(result);
	            return true;
	        }
	        case TRANSACTION_pause:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            pause();
	            // Calls without a result write only the status marker.
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_release:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // release and start also take no arguments; only the token is checked before the
	            // call.
	            release();
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_stop:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Example: a caller writing 1 gets stop(true) and 0 gets stop(false); any other
	            // nonzero int also reads as true.
	            boolean enable = data.readInt() != 0;
	            stop(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_start:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            start();
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setDataSource:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The path is read before the time, matching setDataSource's parameter order;
	            // readString yields null if the caller wrote a null string.
	            String path = data.readString();
	            long time = data.readLong();
	            boolean result = setDataSource(path, time);
	            reply.writeNoException();
	            // The boolean result goes back as 1 or 0.
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_registerListener:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // A null binder becomes a null listener, which is passed to registerListener
	            // unchanged.
	            IBinder binder = data.readStrongBinder();
	            SoundPackListener listener;
	            if (binder == null)
	            {
	                listener = null;
	            }
	            else
	            {
	                // This literal must equal SoundPackListenerStub.DESCRIPTOR. A listener stub in
	                // this process is then used directly, and any other binder is wrapped in
	                // SoundPackListenerProxy, so each callback to it crosses processes.
	                IInterface iin = binder.queryLocalInterface("com.lorvirel.playerpro.soundpack.ISoundPackListener");
	                listener = iin != null && iin instanceof SoundPackListener
	                        ? (SoundPackListener) iin : new SoundPackListenerProxy(binder);
	            }
	            registerListener(listener);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setAudioBuffer:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The int is passed through without a range check; the stub checks no size, time,
	            // priority or mode value it forwards.
	            int size = data.readInt();
	            setAudioBuffer(size);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setAutoCrossfadeTime:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Automatic and manual crossfade times use separate codes but the same layout, a
	            // single int.
	            int ms = data.readInt();
	            setAutoCrossfadeTime(ms);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setManualCrossfadeTime:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int ms = data.readInt();
	            setManualCrossfadeTime(ms);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setGapless:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean gapless = data.readInt() != 0;
	            setGapless(gapless);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setPriority:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int priority = data.readInt();
	            setPriority(priority);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGainActive:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean enable = data.readInt() != 0;
	            setReplayGainActive(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGainMode:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int mode = data.readInt();
	            setReplayGainMode(mode);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGainDefault:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            float gain = data.readFloat();
	            setReplayGainDefault(gain);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGainPreamp:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            float preamp = data.readFloat();
	            setReplayGainPreamp(preamp);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGainClipping:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean clipping = data.readInt() != 0;
	            setReplayGainClipping(clipping);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReplayGain:
	        {
	            // Five values arrive in one transaction, so the implementation gets them together
	            // instead of through the five single setters, codes 15 to 19.
	            data.enforceInterface(DESCRIPTOR);
	            // Read in the same order as the setReplayGain parameters: flag, int, flag, float,
	            // float.
	            boolean enabled = data.readInt() != 0;
	            int mode = data.readInt();
	            boolean clipping = data.readInt() != 0;
	            float preamp = data.readFloat();
	            float defaultGain = data.readFloat();
	            setReplayGain(enabled, mode, clipping, preamp, defaultGain);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBandLevels:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // createIntArray reads a length and then that many ints, and it yields null when
	            // the length is negative, as it is for a null array the caller wrote.
	            int[] levels = data.createIntArray();
	            setBandLevels(levels);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBandLevel:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Two ints in order: the first goes to the band parameter, the second to level.
	            int bandAndLevel = data.readInt();
	            int level = data.readInt();
	            setBandLevel(bandAndLevel, level);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setPreamp:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Unlike setReplayGainPreamp, which reads a float, this preamp is read as an int,
	            // so callers must write an int here.
	            int preamp = data.readInt();
	            setPreamp(preamp);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getCurrentPreset:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The preset number goes back as a bare int.
	            int result = getCurrentPreset();
	            reply.writeNoException();
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_setEqualizerEnabled:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean enable = data.readInt() != 0;
	            setEqualizerEnabled(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isPlaying:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Boolean results are written as 1 or 0 after the status marker, which the caller
	            // reads first.
	            boolean result = isPlaying();
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setBalance:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Left first, then right; swapping them on either side exchanges the values.
	            float left = data.readFloat();
	            float right = data.readFloat();
	            setBalance(left, right);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setVolume:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The volume float is passed on without clamping.
	            float volume = data.readFloat();
	            setVolume(volume);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setLimiter:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean limiter = data.readInt() != 0;
	            setLimiter(limiter);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isMuted:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean result = isMuted();
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setBassBoostMode:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The mode string is forwarded as read and may be null; the stub does not compare
	            // it with the list getBassBoostModes returns.
	            String mode = data.readString();
	            setBassBoostMode(mode);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBassBoostEnabled:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean enable = data.readInt() != 0;
	            setBassBoostEnabled(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isReady:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean result = isReady();
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setBassBoostStrength:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int strength = data.readInt();
	            setBassBoostStrength(strength);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getState:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int result = getState();
	            reply.writeNoException();
	            // The state is written as a bare int.
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_getBassBoostModes:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // writeStringArray writes the length and then each element, or a negative length
	            // for a null array.
	            String[] result = getBassBoostModes();
	            reply.writeNoException();
	            reply.writeStringArray(result);
	            return true;
	        }
	        case TRANSACTION_setVirtualizerMode:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String mode = data.readString();
	            setVirtualizerMode(mode);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setVirtualizerEnabled:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean enable = data.readInt() != 0;
	            setVirtualizerEnabled(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isLooping:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean result = isLooping();
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setVirtualizerStrength:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The strength is forwarded without a range check.
	            int strength = data.readInt();
	            setVirtualizerStrength(strength);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getIndex:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int result = getIndex();
	            reply.writeNoException();
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_getVirtualizerModes:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String[] result = getVirtualizerModes();
	            reply.writeNoException();
	            // Same layout as getBassBoostModes: the status marker, then the string array.
	            reply.writeStringArray(result);
	            return true;
	        }
	        // Answers the descriptor query without a token check, since the caller is asking which
	        // interface this binder implements.
	        case INTERFACE_TRANSACTION:
	        {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
        }
        // Unknown codes go to Binder's default handling, which returns false for codes it does not
        // recognize.
        return super.onTransact(code, data, reply, flags);
    }

}

package com.lorvirel.soundpack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of SoundPackService; it decodes each Binder transaction and calls the matching
 * abstract method.
 */
public abstract class SoundPackServiceStub extends Binder implements SoundPackService
{
    /**
     * Must be identical on both ends. Callers with a different token fail in enforceInterface with
     * a SecurityException before any argument is read.
     */
    static final String DESCRIPTOR = "com.lorvirel.playerpro.soundpack.ISoundPackService";
    /**
     * These numbers are the wire protocol. Each must stay unique and match the proxy, and reusing
     * or shifting one sends calls to the wrong method.
     */
    static final int TRANSACTION_seekTo = 1;
    static final int TRANSACTION_getPosition = 2;
    static final int TRANSACTION_getDuration = 3;
    static final int TRANSACTION_pause = 4;
    static final int TRANSACTION_stop = 5;
    static final int TRANSACTION_setEnabled = 6;
    static final int TRANSACTION_skipNext = 7;
    static final int TRANSACTION_containsSound = 8;
    static final int TRANSACTION_registerListener = 9;
    static final int TRANSACTION_setPreset = 10;
    static final int TRANSACTION_setReverb = 11;
    static final int TRANSACTION_setStereoWidth = 12;
    static final int TRANSACTION_setLoudness = 13;
    static final int TRANSACTION_setTempo = 14;
    static final int TRANSACTION_setVirtualizer = 15;
    static final int TRANSACTION_setPitchShift = 16;
    static final int TRANSACTION_setVolume = 17;
    static final int TRANSACTION_setBass = 18;
    static final int TRANSACTION_setBypass = 19;
    static final int TRANSACTION_configure = 20;
    static final int TRANSACTION_setBandLevels = 21;
    static final int TRANSACTION_setBandLevel = 22;
    static final int TRANSACTION_setOutputMode = 23;
    static final int TRANSACTION_getCurrentPreset = 24;
    static final int TRANSACTION_setNormalize = 25;
    static final int TRANSACTION_isPlaying = 26;
    static final int TRANSACTION_setBalance = 27;
    static final int TRANSACTION_setTreble = 28;
    static final int TRANSACTION_setSurround = 29;
    static final int TRANSACTION_isMuted = 30;
    static final int TRANSACTION_setSoundPack = 31;
    static final int TRANSACTION_setEnhancer = 32;
    static final int TRANSACTION_isReady = 33;
    static final int TRANSACTION_setChannel = 34;
    static final int TRANSACTION_getState = 35;
    static final int TRANSACTION_getSoundPackNames = 36;
    static final int TRANSACTION_removeSound = 37;
    static final int TRANSACTION_setMute = 38;
    static final int TRANSACTION_isLooping = 39;
    static final int TRANSACTION_setDelay = 40;
    static final int TRANSACTION_getIndex = 41;
    static final int TRANSACTION_getPresetNames = 42;

    /**
     * A null binder yields null. An object in the same process is returned as itself, so calls
     * skip marshalling. Any other binder is wrapped in a proxy.
     */
    public static SoundPackService asInterface(IBinder obj)
    {
        if (obj == null)
        {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof check keeps a local object registered under this descriptor with another
        // type from being cast.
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
        // Each case must read arguments in the same order and with the same types that the proxy
        // writes them. Parcels carry no field names, so a mismatch silently misreads the data.
        switch (code)
        {
	        case TRANSACTION_seekTo:
	        {
		        // Checked first in every case; it also moves the read position past the token.
		        data.enforceInterface(DESCRIPTOR);
		        long pos = data.readLong();
		        long result = seekTo(pos);
		        reply.writeNoException();
		        // The no-exception marker must be written before the result, because the proxy
		        // reads it first.
		        reply.writeLong(result);
		        return true;
	        }
	        case TRANSACTION_getPosition:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            long result = getPosition();
	            reply.writeNoException();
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
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_stop:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            stop();
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setEnabled:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Booleans are sent as int, and any nonzero value means true.
	            boolean enable = data.readInt() != 0;
	            setEnabled(enable);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_skipNext:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            skipNext();
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_containsSound:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The string may be null; it is handed on as read.
	            String path = data.readString();
	            long time = data.readLong();
	            boolean result = containsSound(path, time);
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_registerListener:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // A null binder becomes a null listener. A listener in the same process is used
	            // directly, and a remote one is wrapped in SoundPackListenerProxy.
	            IBinder binder = data.readStrongBinder();
	            SoundPackListener listener;
	            if (binder == null)
	            {
	                listener = null;
	            }
	            else
	            {
	                // This literal must equal SoundPackListenerStub.DESCRIPTOR, or local listeners
	                // are always wrapped in a proxy.
	                IInterface iin = binder.queryLocalInterface("com.lorvirel.playerpro.soundpack.ISoundPackListener");
	                listener = iin != null && iin instanceof SoundPackListener
	                        ? (SoundPackListener) iin : new SoundPackListenerProxy(binder);
	            }
	            registerListener(listener);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setPreset:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int preset = data.readInt();
	            setPreset(preset);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setReverb:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int reverb = data.readInt();
	            setReverb(reverb);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setStereoWidth:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int width = data.readInt();
	            setStereoWidth(width);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setLoudness:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean loudness = data.readInt() != 0;
	            setLoudness(loudness);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setTempo:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int tempo = data.readInt();
	            setTempo(tempo);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setVirtualizer:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean virt = data.readInt() != 0;
	            setVirtualizer(virt);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setPitchShift:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int level = data.readInt();
	            setPitchShift(level);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setVolume:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            float vol = data.readFloat();
	            setVolume(vol);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBass:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            float level = data.readFloat();
	            setBass(level);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBypass:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean byPass = data.readInt() != 0;
	            setBypass(byPass);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_configure:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Read in the same order as the configure parameters: flag, int, flag, float,
	            // float.
	            boolean reverb = data.readInt() != 0;
	            int preset = data.readInt();
	            boolean bassBoost = data.readInt() != 0;
	            float bassBoostLevel = data.readFloat();
	            float bassBoostFreq = data.readFloat();
	            configure(reverb, preset, bassBoost, bassBoostLevel, bassBoostFreq);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBandLevels:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // A negative length on the wire yields null instead of an array.
	            int[] levels = data.createIntArray();
	            setBandLevels(levels);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setBandLevel:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // The first int is passed as the band argument, the second as the level.
	            int bandAndLevel = data.readInt();
	            int level = data.readInt();
	            setBandLevel(bandAndLevel, level);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setOutputMode:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int mode = data.readInt();
	            setOutputMode(mode);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getCurrentPreset:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int result = getCurrentPreset();
	            reply.writeNoException();
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_setNormalize:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean normalize = data.readInt() != 0;
	            setNormalize(normalize);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isPlaying:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean result = isPlaying();
	            reply.writeNoException();
	            reply.writeInt(result ? 1 : 0);
	            return true;
	        }
	        case TRANSACTION_setBalance:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            // Level first, then pan; swapping them on either side exchanges the values.
	            float level = data.readFloat();
	            float pan = data.readFloat();
	            setBalance(level, pan);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setTreble:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            float level = data.readFloat();
	            setTreble(level);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setSurround:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean surround = data.readInt() != 0;
	            setSurround(surround);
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
	        case TRANSACTION_setSoundPack:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String pack = data.readString();
	            setSoundPack(pack);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setEnhancer:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean enhancer = data.readInt() != 0;
	            setEnhancer(enhancer);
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
	        case TRANSACTION_setChannel:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int channel = data.readInt();
	            setChannel(channel);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getState:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int result = getState();
	            reply.writeNoException();
	            reply.writeInt(result);
	            return true;
	        }
	        case TRANSACTION_getSoundPackNames:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String[] result = getSoundPackNames();
	            reply.writeNoException();
	            // A null array is written as length -1 and read back as null.
	            reply.writeStringArray(result);
	            return true;
	        }
	        case TRANSACTION_removeSound:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String path = data.readString();
	            removeSound(path);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setMute:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            boolean mute = data.readInt() != 0;
	            setMute(mute);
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
	        case TRANSACTION_setDelay:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            int delay = data.readInt();
	            setDelay(delay);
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
	        case TRANSACTION_getPresetNames:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String[] result = getPresetNames();
	            reply.writeNoException();
	            reply.writeStringArray(result);
	            return true;
	        }
	        // Answers the framework's descriptor query without touching the implementation.
	        case INTERFACE_TRANSACTION:
	        {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
        }
        // Unknown codes reach Binder's default, which returns false for codes it does not handle.
        return super.onTransact(code, data, reply, flags);
    }

}

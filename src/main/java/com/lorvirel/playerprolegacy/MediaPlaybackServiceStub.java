/*
 * Binder server side of the playback service interface. An incoming transaction code selects one
 * IMediaPlaybackService method: its arguments are read from data, and any result is written to
 * reply after the no-exception header. Subclasses supply the methods; this class only unmarshals
 * and dispatches. asInterface is the client-side entry: it returns the object itself when the
 * binder is local and otherwise wraps it in MediaPlaybackServiceProxy. The descriptor attached in
 * the constructor is the one each case checks with enforceInterface.
 */
package com.lorvirel.playerprolegacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediaPlaybackServiceStub extends Binder implements IMediaPlaybackService
{
    public MediaPlaybackServiceStub()
    {
        // Registering this object under the descriptor makes queryLocalInterface on it return
        // this, so asInterface can hand the object itself to callers in the same process.
        attachInterface(this, "com.lorvirel.playerprolegacy.IMediaPlaybackService");
    }

    /**
     * Cast an IBinder object into an IMediaPlaybackService interface, generating a
     * proxy if needed.
     */
    public static IMediaPlaybackService asInterface(IBinder obj)
    {
        // A null binder gives null rather than a proxy with nothing to call.
        if(obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
        // The instanceof check stops a local object of another type, registered under the same
        // descriptor, from being returned. Such a binder gets a proxy just like a remote one.
        if(iin != null && (iin instanceof IMediaPlaybackService))
            return (IMediaPlaybackService)iin;
        else
            return new MediaPlaybackServiceProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is its own Binder, so it returns itself.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        // Arguments are read in the exact order and types the caller wrote them. Reading them in a
        // different order would misparse the parcel.
        switch(code)
        {
        // The descriptor query is answered with the descriptor string alone, with no interface
        // check and no no-exception header.
        case 1598968902: 
            reply.writeString("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            return true;

        case 1:
            // Every method case starts with enforceInterface, which reads the caller's interface
            // token and throws SecurityException if it differs from the descriptor. A mismatched
            // client therefore fails before any argument is read.
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String openPath = data.readString();
            // Booleans travel as ints and any nonzero value is true, so 1 and 2 both pass true.
            boolean openAsync = data.readInt() != 0;
            openFile(openPath, openAsync);
            // Void calls reply with only the no-exception header, which tells the caller the call
            // succeeded.
            reply.writeNoException();
            return true;

        case 2:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String filePath = data.readString();
            // Same as code 1 but with only the path.
            openFile(filePath);
            reply.writeNoException();
            return true;

        case 3:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // createLongArray returns null when the sender wrote a null array, so enqueue
            // and open may receive null.
            long enqueueIds[] = data.createLongArray();
            // The action int follows the id array, so the caller must write the ids first.
            int enqueueAction = data.readInt();
            enqueue(enqueueIds, enqueueAction);
            reply.writeNoException();
            return true;

        case 4:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Getters call the method before writing anything, so if it throws, reply holds
            // neither header nor value. On success the header always precedes the value.
            int queuePosition = getQueuePosition();
            reply.writeNoException();
            reply.writeInt(queuePosition);
            return true;

        case 5:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int queueSize = getQueueSize();
            reply.writeNoException();
            reply.writeInt(queueSize);
            return true;

        case 6:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean playing = isPlaying();
            reply.writeNoException();
            // Booleans go back as 1 or 0.
            reply.writeInt(playing ? 1 : 0);
            return true;

        case 7:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Codes 7 to 11 take no arguments and only forward to the matching playback control.
            stop();
            reply.writeNoException();
            return true;

        case 8:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            pause();
            reply.writeNoException();
            return true;

        case 9:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            play();
            reply.writeNoException();
            return true;

        case 10:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            previous();
            reply.writeNoException();
            return true;

        case 11:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            next();
            reply.writeNoException();
            return true;

        case 12:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            enableLockscreen();
            reply.writeNoException();
            return true;

        case 13:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Any nonzero int becomes true for setSleepTimerEnabled.
            boolean sleepTimerEnabled = data.readInt() != 0;
            setSleepTimerEnabled(sleepTimerEnabled);
            reply.writeNoException();
            return true;

        case 14:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int shuffleMode = getShuffleMode();
            reply.writeNoException();
            reply.writeInt(shuffleMode);
            return true;

        case 15:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Duration and position are written as longs, so the caller must read them with
            // readLong, not readInt.
            long duration = getDuration();
            reply.writeNoException();
            reply.writeLong(duration);
            return true;

        case 16:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long position = getPositionMs();
            reply.writeNoException();
            reply.writeLong(position);
            return true;

        case 17:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long seekTarget = data.readLong();
            // seek takes a long and its long return value is sent back. For example, a request for
            // 30000 gets whatever value seek returns for it.
            long seekResult = seek(seekTarget);
            reply.writeNoException();
            reply.writeLong(seekResult);
            return true;

        case 18:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String trackName = getTrackName();
            reply.writeNoException();
            // Strings may be null; writeString encodes null distinctly, so the caller reads null
            // back.
            reply.writeString(trackName);
            return true;

        case 19:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String albumName = getAlbumName();
            reply.writeNoException();
            reply.writeString(albumName);
            return true;

        case 20:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Album and artist ids are longs, unlike the name getters beside them, which send
            // strings.
            long albumId = getAlbumId();
            reply.writeNoException();
            reply.writeLong(albumId);
            return true;

        case 21:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String artistName = getArtistName();
            reply.writeNoException();
            reply.writeString(artistName);
            return true;

        case 22:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long artistId = getArtistId();
            reply.writeNoException();
            reply.writeLong(artistId);
            return true;

        case 23:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long openIds[] = data.createLongArray();
            // Unlike enqueue, open reads a position int after the id array.
            int openPosition = data.readInt();
            open(openIds, openPosition);
            reply.writeNoException();
            return true;

        case 24:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long queue[] = getQueue();
            reply.writeNoException();
            // writeLongArray writes a null queue as length -1, which createLongArray on the other
            // side turns back into null.
            reply.writeLongArray(queue);
            return true;

        case 26:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int shuffleModeValue = data.readInt();
            // The mode int is passed on as received; this layer does no range check.
            setShuffleMode(shuffleModeValue);
            reply.writeNoException();
            return true;

        case 27:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            String path = getPath();
            reply.writeNoException();
            reply.writeString(path);
            return true;

        case 28:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // The album artist name is a string separate from the artist name of code 21.
            String albumArtistName = getAlbumArtistName();
            reply.writeNoException();
            reply.writeString(albumArtistName);
            return true;

        case 29:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long audioId = getAudioId();
            reply.writeNoException();
            reply.writeLong(audioId);
            return true;

        case 30:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Codes 12 and 30 switch the lockscreen on and off; code 38 calls updateLockscreen.
            disableLockscreen();
            reply.writeNoException();
            return true;

        case 31:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int repeatModeValue = data.readInt();
            // Like shuffle, the repeat mode int is forwarded unchecked, and code 32 reads it back.
            setRepeatMode(repeatModeValue);
            reply.writeNoException();
            return true;

        case 32:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int repeatMode = getRepeatMode();
            reply.writeNoException();
            reply.writeInt(repeatMode);
            return true;

        case 34:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            long removeId = data.readLong();
            // removeTrack takes a long id, and its int result is returned to the caller.
            int removed = removeTrack(removeId);
            reply.writeNoException();
            reply.writeInt(removed);
            return true;

        case 35:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int ratingValue = data.readInt();
            // The rating goes in as an int through code 35 and comes back through code 36.
            setRating(ratingValue);
            reply.writeNoException();
            return true;

        case 36:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int rating = getRating();
            reply.writeNoException();
            reply.writeInt(rating);
            return true;

        case 38:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            updateLockscreen();
            reply.writeNoException();
            return true;

        case 39:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Codes 39 to 41 take no arguments: clearQueue, enableHeadset and updateHeadset.
            // disableHeadset is code 67.
            clearQueue();
            reply.writeNoException();
            return true;

        case 40:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            enableHeadset();
            reply.writeNoException();
            return true;

        case 41:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            updateHeadset();
            reply.writeNoException();
            return true;

        case 42:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // A null binder registers as a null callback. A local binder that attached the
            // callback descriptor, such as a ServiceReadyCallbackStub, is used directly. Any other
            // binder is wrapped in ServiceReadyCallbackProxy so onServiceReady goes back over
            // Binder.
            IBinder callbackBinder = data.readStrongBinder();
            IServiceReadyCallback cb;
            if (callbackBinder == null) {
                cb = null;
            } else {
                IInterface callbackInterface =
                    callbackBinder.queryLocalInterface("com.lorvirel.playerprolegacy.IServiceReadyCallback");
                cb = callbackInterface != null && callbackInterface instanceof IServiceReadyCallback
                    ? (IServiceReadyCallback) callbackInterface
                    : new ServiceReadyCallbackProxy(callbackBinder);
            }
            // The registration result goes back as 1 or 0.
            boolean registered = registerCallback(cb);
            reply.writeNoException();
            reply.writeInt(registered ? 1 : 0);
            return true;

        case 43:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean shuffling = isShuffling();
            reply.writeNoException();
            reply.writeInt(shuffling ? 1 : 0);
            return true;

        case 45:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int autoCrossfadeMs = data.readInt();
            // Codes 45 and 46 set the automatic and manual crossfade times separately, each a
            // plain int passed on as received.
            setAutoCrossfadeTime(autoCrossfadeMs);
            reply.writeNoException();
            return true;

        case 46:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int manualCrossfadeMs = data.readInt();
            setManualCrossfadeTime(manualCrossfadeMs);
            reply.writeNoException();
            return true;

        case 47:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int replayGainSource = data.readInt();
            setReplayGainSource(replayGainSource);
            reply.writeNoException();
            return true;

        case 48:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Several boolean cases pass their flag to generically named setters: 48 to
            // setPlayerOption, 50 to setPlayerSwitch, 51 to setOption, 56 to setFlag, 57 to
            // setEnabled and 61 to setToggle. Each reads an int where nonzero means true.
            boolean shakeEnabled = data.readInt() != 0;
            setPlayerOption(shakeEnabled);
            reply.writeNoException();
            return true;

        case 49:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // isRepeating returns a boolean separate from the int repeat mode of code 32.
            boolean repeating = isRepeating();
            reply.writeNoException();
            reply.writeInt(repeating ? 1 : 0);
            return true;

        case 50:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean pauseUpsideDown = data.readInt() != 0;
            setPlayerSwitch(pauseUpsideDown);
            reply.writeNoException();
            return true;

        case 51:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean gapless = data.readInt() != 0;
            setOption(gapless);
            reply.writeNoException();
            return true;

        case 52:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int audioPriority = data.readInt();
            // Codes 47, 52, 54 and 58 each forward one int unchanged to their setter.
            setAudioPriority(audioPriority);
            reply.writeNoException();
            return true;

        case 54:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int shakeSensitivity = data.readInt();
            setShakeSensitivity(shakeSensitivity);
            reply.writeNoException();
            return true;

        case 55:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Left is read before right, so the caller must write the two floats in that order.
            float left = data.readFloat();
            float right = data.readFloat();
            setPan(left, right);
            reply.writeNoException();
            return true;

        case 56:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean replayGain = data.readInt() != 0;
            setFlag(replayGain);
            reply.writeNoException();
            return true;

        case 57:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean limiter = data.readInt() != 0;
            setEnabled(limiter);
            reply.writeNoException();
            return true;

        case 58:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            int bufferSize = data.readInt();
            setAudioBufferSize(bufferSize);
            reply.writeNoException();
            return true;

        case 59:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            float replayGainDefault = data.readFloat();
            // Codes 59 and 60 each forward one float, to setVolume and setVolumeLevel.
            setVolume(replayGainDefault);
            reply.writeNoException();
            return true;

        case 60:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            float replayGainPreamp = data.readFloat();
            setVolumeLevel(replayGainPreamp);
            reply.writeNoException();
            return true;

        case 61:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean replayGainClipping = data.readInt() != 0;
            setToggle(replayGainClipping);
            reply.writeNoException();
            return true;

        case 62:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // hasEqualizer and hasEffectsPanel return booleans, sent as 1 or 0.
            boolean equalizer = hasEqualizer();
            reply.writeNoException();
            reply.writeInt(equalizer ? 1 : 0);
            return true;

        case 63:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            boolean effectsPanel = hasEffectsPanel();
            reply.writeNoException();
            reply.writeInt(effectsPanel ? 1 : 0);
            return true;

        case 64:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // getDisplayTitle is a string separate from getTrackName of code 18.
            String displayTitle = getDisplayTitle();
            reply.writeNoException();
            reply.writeString(displayTitle);
            return true;

        case 65:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            // Codes 65 to 67 take no arguments and write only the no-exception header.
            enableService();
            reply.writeNoException();
            return true;

        case 66:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            disableService();
            reply.writeNoException();
            return true;

        case 67:
            data.enforceInterface("com.lorvirel.playerprolegacy.IMediaPlaybackService");
            disableHeadset();
            reply.writeNoException();
            return true;
        }
        // Codes with no case here go to Binder's default handling, which returns false for codes
        // it does not recognise.
        return super.onTransact(code, data, reply, flags);
    }
}

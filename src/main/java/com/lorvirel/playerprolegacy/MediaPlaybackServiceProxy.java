/*
 * Turns each IMediaPlaybackService method into one synchronous binder transaction on a remote
 * IBinder. Every method builds its request through request(), which stamps the interface
 * descriptor, then appends its arguments in a fixed order and hands the parcel with a numeric code
 * to call(). call() performs the transaction and checks the reply for a remote exception. Small
 * helpers (send, readInt, readBoolean, readLong, readString, readLongArray) then read at most one
 * result and recycle the reply, so no public method ever holds a Parcel itself. The only state is
 * the remote binder, set once in the constructor.
 */
package com.lorvirel.playerprolegacy;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IMediaPlaybackService for a binder in another process: each call is marshalled
 * with the transaction code and argument order that MediaPlaybackServiceStub.onTransact reads.
 */
final class MediaPlaybackServiceProxy implements IMediaPlaybackService {
    /**
     * Target of every transaction; it is assigned only in the constructor and returned unchanged
     * by asBinder, so all calls from one proxy go to the same remote object.
     */
    private IBinder mRemote;

    MediaPlaybackServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return mRemote;
    }

    private static Parcel request() {
        // Parcel.obtain takes a parcel from a shared pool; the caller owns it until call()
        // recycles it.
        Parcel data = Parcel.obtain();
        // The descriptor goes in before any argument, so every request begins with it; it has to
        // stay the same string the receiving side expects.
        data.writeInterfaceToken("com.lorvirel.playerprolegacy.IMediaPlaybackService");
        return data;
    }

    /**
     * Sends the request and returns the reply, positioned after the exception header; the caller
     * reads the result and recycles it.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a two-way call: the thread blocks until the other process has
            // written the reply, so every method here waits for the full round trip.
            mRemote.transact(code, data, reply, 0);
            // Reads the exception header written ahead of any result; if the service reported an
            // exception it is rethrown here in this process, otherwise the read position moves
            // past the header to the result.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled before rethrowing because the caller never receives it and
            // could not release it.
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on success and failure alike, so a caller must not use data
            // after passing it to call().
            data.recycle();
        }
        // On success the caller now owns the reply and must recycle it exactly once.
        return reply;
    }

    private void send(int code, Parcel data) throws RemoteException {
        // The reply carries no result, but call() has already run readException, so a remote
        // failure still surfaces as an exception from a void method.
        call(code, data).recycle();
    }

    private int readInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        // Exactly one int follows the exception header; reading a different type or count would
        // misalign with what the service wrote.
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    private boolean readBoolean(int code, Parcel data) throws RemoteException {
        // Booleans travel as ints, so any nonzero value reads as true: 1 gives true, 0 gives
        // false, and 2 would also give true.
        return readInt(code, data) != 0;
    }

    private long readLong(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        long result = reply.readLong();
        reply.recycle();
        return result;
    }

    private String readString(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    private long[] readLongArray(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        // createLongArray reads a length and then the elements; a length of -1, written for a null
        // array, comes back as null, so getQueue can return null as well as an empty array.
        long[] result = reply.createLongArray();
        reply.recycle();
        return result;
    }

    @Override
    public final void openFile(String path, boolean async) throws RemoteException {
        Parcel data = request();
        data.writeString(path);
        // Arguments go in as path then flag, the order the stub must read them; the boolean is
        // encoded as 1 or 0 with writeInt.
        data.writeInt(async ? 1 : 0);
        send(1, data);
    }

    @Override
    public final void openFile(String path) throws RemoteException {
        Parcel data = request();
        data.writeString(path);
        // This one-argument overload uses its own code, 2, rather than code 1 with a default flag,
        // so the two overloads stay distinct on the wire.
        send(2, data);
    }

    @Override
    public final void enqueue(long[] ids, int action) throws RemoteException {
        Parcel data = request();
        // writeLongArray writes the length first and sends a null array as length -1, so null and
        // empty stay distinguishable for the receiver.
        data.writeLongArray(ids);
        data.writeInt(action);
        send(3, data);
    }

    @Override
    public final int getQueuePosition() throws RemoteException {
        // No arguments: the request holds only the interface token.
        return readInt(4, request());
    }

    @Override
    public final int getQueueSize() throws RemoteException {
        return readInt(5, request());
    }

    @Override
    public final boolean isPlaying() throws RemoteException {
        return readBoolean(6, request());
    }

    @Override
    public final void stop() throws RemoteException {
        // Commands like this one send only the token and wait for the empty reply, so stop returns
        // only after the remote transaction has completed.
        send(7, request());
    }

    @Override
    public final void pause() throws RemoteException {
        send(8, request());
    }

    @Override
    public final void play() throws RemoteException {
        send(9, request());
    }

    @Override
    public final void previous() throws RemoteException {
        send(10, request());
    }

    @Override
    public final void next() throws RemoteException {
        send(11, request());
    }

    @Override
    public final void enableLockscreen() throws RemoteException {
        send(12, request());
    }

    @Override
    public final void setSleepTimerEnabled(boolean enabled) throws RemoteException {
        Parcel data = request();
        // Boolean arguments are sent as 1 or 0 with writeInt, the same encoding readBoolean
        // decodes on the way back.
        data.writeInt(enabled ? 1 : 0);
        send(13, data);
    }

    @Override
    public final int getShuffleMode() throws RemoteException {
        return readInt(14, request());
    }

    @Override
    public final long getDuration() throws RemoteException {
        return readLong(15, request());
    }

    @Override
    public final long getPositionMs() throws RemoteException {
        return readLong(16, request());
    }

    @Override
    public final long seek(long pos) throws RemoteException {
        Parcel data = request();
        data.writeLong(pos);
        // Unlike the other setters, seek expects a long back in the reply, read after the position
        // is sent.
        return readLong(17, data);
    }

    @Override
    public final String getTrackName() throws RemoteException {
        return readString(18, request());
    }

    @Override
    public final String getAlbumName() throws RemoteException {
        return readString(19, request());
    }

    @Override
    public final long getAlbumId() throws RemoteException {
        return readLong(20, request());
    }

    @Override
    public final String getArtistName() throws RemoteException {
        return readString(21, request());
    }

    @Override
    public final long getArtistId() throws RemoteException {
        return readLong(22, request());
    }

    @Override
    public final void open(long[] list, int position) throws RemoteException {
        Parcel data = request();
        data.writeLongArray(list);
        data.writeInt(position);
        send(23, data);
    }

    @Override
    public final long[] getQueue() throws RemoteException {
        return readLongArray(24, request());
    }

    @Override
    public final void setShuffleMode(int mode) throws RemoteException {
        Parcel data = request();
        data.writeInt(mode);
        send(26, data);
    }

    @Override
    public final String getPath() throws RemoteException {
        return readString(27, request());
    }

    @Override
    public final String getAlbumArtistName() throws RemoteException {
        return readString(28, request());
    }

    @Override
    public final long getAudioId() throws RemoteException {
        return readLong(29, request());
    }

    @Override
    public final void disableLockscreen() throws RemoteException {
        send(30, request());
    }

    @Override
    public final void setRepeatMode(int mode) throws RemoteException {
        Parcel data = request();
        data.writeInt(mode);
        send(31, data);
    }

    @Override
    public final int getRepeatMode() throws RemoteException {
        return readInt(32, request());
    }

    @Override
    public final int removeTrack(long id) throws RemoteException {
        Parcel data = request();
        data.writeLong(id);
        // The id is sent as a long and the result comes back as an int.
        return readInt(34, data);
    }

    @Override
    public final void setRating(int rating) throws RemoteException {
        Parcel data = request();
        data.writeInt(rating);
        send(35, data);
    }

    @Override
    public final int getRating() throws RemoteException {
        return readInt(36, request());
    }

    @Override
    public final void updateLockscreen() throws RemoteException {
        send(38, request());
    }

    @Override
    public final void clearQueue() throws RemoteException {
        send(39, request());
    }

    @Override
    public final void enableHeadset() throws RemoteException {
        send(40, request());
    }

    @Override
    public final void updateHeadset() throws RemoteException {
        send(41, request());
    }

    @Override
    public final boolean registerCallback(IServiceReadyCallback cb) throws RemoteException {
        Parcel data = request();
        // Only the callback's binder is sent, and null is allowed; the receiver gets a reference
        // it can call back across processes rather than the object itself.
        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
        return readBoolean(42, data);
    }

    @Override
    public final boolean isShuffling() throws RemoteException {
        return readBoolean(43, request());
    }

    @Override
    public final void setAutoCrossfadeTime(int ms) throws RemoteException {
        Parcel data = request();
        data.writeInt(ms);
        send(45, data);
    }

    @Override
    public final void setManualCrossfadeTime(int ms) throws RemoteException {
        Parcel data = request();
        data.writeInt(ms);
        send(46, data);
    }

    @Override
    public final void setReplayGainSource(int source) throws RemoteException {
        Parcel data = request();
        data.writeInt(source);
        send(47, data);
    }

    @Override
    public final void setPlayerOption(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(48, data);
    }

    @Override
    public final boolean isRepeating() throws RemoteException {
        return readBoolean(49, request());
    }

    @Override
    public final void setPlayerSwitch(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(50, data);
    }

    @Override
    public final void setOption(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(51, data);
    }

    @Override
    public final void setAudioPriority(int priority) throws RemoteException {
        Parcel data = request();
        data.writeInt(priority);
        send(52, data);
    }

    @Override
    public final void setShakeSensitivity(int sensitivity) throws RemoteException {
        Parcel data = request();
        data.writeInt(sensitivity);
        send(54, data);
    }

    @Override
    public final void setFlag(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(56, data);
    }

    @Override
    public final void setEnabled(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(57, data);
    }

    @Override
    public final void setAudioBufferSize(int size) throws RemoteException {
        Parcel data = request();
        data.writeInt(size);
        send(58, data);
    }

    @Override
    public final void setVolume(float vol) throws RemoteException {
        Parcel data = request();
        // The value is written with writeFloat, so the receiver must read a float, not an int, at
        // this position.
        data.writeFloat(vol);
        send(59, data);
    }

    @Override
    public final void setVolumeLevel(float vol) throws RemoteException {
        Parcel data = request();
        data.writeFloat(vol);
        send(60, data);
    }

    @Override
    public final void setPan(float vol1, float vol2) throws RemoteException {
        Parcel data = request();
        data.writeFloat(vol1);
        // Two floats are written, vol1 then vol2, and swapping them would swap the values the
        // service reads.
        data.writeFloat(vol2);
        // The code is 55 even though this method sits after the one using 60; the numeric code,
        // not the method's place in the class, is what ties it to the stub.
        send(55, data);
    }

    @Override
    public final void setToggle(boolean enabled) throws RemoteException {
        Parcel data = request();
        data.writeInt(enabled ? 1 : 0);
        send(61, data);
    }

    @Override
    public final boolean hasEqualizer() throws RemoteException {
        // A capability query that carries no arguments and decodes its answer through readBoolean.
        return readBoolean(62, request());
    }

    @Override
    public final boolean hasEffectsPanel() throws RemoteException {
        return readBoolean(63, request());
    }

    @Override
    public final String getDisplayTitle() throws RemoteException {
        return readString(64, request());
    }

    @Override
    public final void enableService() throws RemoteException {
        send(65, request());
    }

    @Override
    public final void disableService() throws RemoteException {
        send(66, request());
    }

    @Override
    public final void disableHeadset() throws RemoteException {
        // Like the other commands, this sends just the interface token, and any effect happens on
        // the service side before the empty reply returns.
        send(67, request());
    }
}

/*
 * Declares the remote playback and audio-effect calls of the sound service. SoundPackServiceStub
 * maps each method to a numbered transaction and reads its arguments in the declared order before
 * calling the implementation. Every call can fail with RemoteException when the binder link
 * breaks.
 */
package com.lorvirel.soundpack;

import android.os.IInterface;
import android.os.RemoteException;

public interface SoundPackService extends IInterface
{
    long seekTo(long pos) throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    void pause() throws RemoteException;

    void release() throws RemoteException;

    /**
     * The flag crosses as an int and reads back as true for any nonzero value.
     */
    void stop(boolean enable) throws RemoteException;
    
    void start() throws RemoteException;

    /**
     * The path is sent before the time, and the boolean result comes back as 1 or 0.
     */
    boolean setDataSource(String path, long time) throws RemoteException;

    /**
     * Can receive null: the stub passes a missing binder through as null and wraps a binder from
     * another process in SoundPackListenerProxy.
     */
    void registerListener(SoundPackListener listener) throws RemoteException;
    
    void setAudioBuffer(int size) throws RemoteException;

    void setAutoCrossfadeTime(int ms) throws RemoteException;

    void setManualCrossfadeTime(int ms) throws RemoteException;

    void setGapless(boolean enable) throws RemoteException;

    void setPriority(int priority) throws RemoteException;

    void setReplayGainActive(boolean enable) throws RemoteException;

    void setReplayGainMode(int mode) throws RemoteException;

    void setReplayGainDefault(float gain) throws RemoteException;

    void setReplayGainPreamp(float preamp) throws RemoteException;

    void setReplayGainClipping(boolean enable) throws RemoteException;

    /**
     * The arguments are written and read in this exact order: on/off, mode, clipping, preamp,
     * default gain. Changing the order on one side only mixes up the values.
     */
    void setReplayGain(boolean enabled, int mode, boolean clipping, float preamp, float defaultGain)
            throws RemoteException;

    /**
     * Across processes the stub rebuilds the array with createIntArray. A caller in the same
     * process that holds the stub directly passes its own array.
     */
    void setBandLevels(int[] levels) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    void setPreamp(int preamp) throws RemoteException;

    int getCurrentPreset() throws RemoteException;

    void setEqualizerEnabled(boolean enable) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void setBalance(float left, float right) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    void setLimiter(boolean enable) throws RemoteException;

    boolean isMuted() throws RemoteException;

    void setBassBoostMode(String mode) throws RemoteException;

    void setBassBoostEnabled(boolean enable) throws RemoteException;

    boolean isReady() throws RemoteException;

    void setBassBoostStrength(int strength) throws RemoteException;

    /**
     * getState, getIndex and getCurrentPreset each return a bare int that the stub writes back
     * without any range check.
     */
    int getState() throws RemoteException;

    String[] getBassBoostModes() throws RemoteException;

    void setVirtualizerMode(String mode) throws RemoteException;
    
    void setVirtualizerEnabled(boolean enable) throws RemoteException;

    boolean isLooping() throws RemoteException;

    void setVirtualizerStrength(int strength) throws RemoteException;

    int getIndex() throws RemoteException;

    String[] getVirtualizerModes() throws RemoteException;
}

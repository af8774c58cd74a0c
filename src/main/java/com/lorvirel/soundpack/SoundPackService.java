package com.lorvirel.soundpack;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote control surface of the sound-pack service. Every method can throw RemoteException when
 * the hosting process is gone.
 */
public interface SoundPackService extends IInterface
{
    /**
     * Returns a long position produced by the service.
     */
    long seekTo(long pos) throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void setEnabled(boolean enable) throws RemoteException;
    
    void skipNext() throws RemoteException;

    /**
     * Both path and time are sent to the service, which decides the match.
     */
    boolean containsSound(String path, long time) throws RemoteException;

    /**
     * A null listener is passed through as null by the stub.
     */
    void registerListener(SoundPackListener listener) throws RemoteException;
    
    void setPreset(int preset) throws RemoteException;

    void setReverb(int preset) throws RemoteException;

    void setStereoWidth(int preset) throws RemoteException;

    void setLoudness(boolean enable) throws RemoteException;

    void setTempo(int tempo) throws RemoteException;

    void setVirtualizer(boolean enable) throws RemoteException;

    void setPitchShift(int level) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    void setBass(float level) throws RemoteException;

    void setBypass(boolean enable) throws RemoteException;

    /**
     * The arguments are written and read in this exact order: reverb flag, preset, bass flag,
     * boost, frequency. Changing the order on one side only mixes up the values.
     */
    void configure(boolean reverb, int reverbPreset, boolean bass, float bassBoost, float bassFreq)
            throws RemoteException;

    /**
     * Sent as a whole int array. A null array round-trips as null through Parcel.
     */
    void setBandLevels(int[] levels) throws RemoteException;

    /**
     * Two separate ints in order, band then level.
     */
    void setBandLevel(int band, int level) throws RemoteException;

    void setOutputMode(int value) throws RemoteException;

    int getCurrentPreset() throws RemoteException;

    void setNormalize(boolean normalize) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void setBalance(float level, float pan) throws RemoteException;

    void setTreble(float level) throws RemoteException;

    void setSurround(boolean enable) throws RemoteException;

    boolean isMuted() throws RemoteException;

    void setSoundPack(String soundPack) throws RemoteException;

    void setEnhancer(boolean enable) throws RemoteException;

    boolean isReady() throws RemoteException;

    void setChannel(int value) throws RemoteException;

    int getState() throws RemoteException;

    /**
     * Returned string arrays may be null if the implementation returns null.
     */
    String[] getSoundPackNames() throws RemoteException;

    void removeSound(String path) throws RemoteException;
    
    void setMute(boolean enable) throws RemoteException;

    boolean isLooping() throws RemoteException;

    void setDelay(int delay) throws RemoteException;

    int getIndex() throws RemoteException;

    String[] getPresetNames() throws RemoteException;
}

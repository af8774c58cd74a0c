/*
 * Service-side implementation of MediaPlaybackServiceStub in which every method forwards straight
 * to the playback service, looking it up through a weak reference on each call. Most calls map
 * one-to-one, but several interface methods land on differently named service methods or pass
 * fixed arguments. Nothing is cached here, so each getter reflects the service's state at the
 * moment of the call.
 */
package com.lorvirel.playerprolegacy;

import java.lang.ref.WeakReference;

final class ImageFileReader extends MediaPlaybackServiceStub
{
    /**
     * Holds the service weakly so this object does not keep it reachable; no method checks get()
     * for null, so a call after the service has been collected throws NullPointerException.
     */
    WeakReference serviceRef;

    ImageFileReader(MediaPlaybackService mediaplaybackservice)
    {
        serviceRef = new WeakReference(mediaplaybackservice);
    }

    /**
     * Forwards with true, the same argument ShakeDetector passes for a forward flick.
     */
    @Override
    public final void next()
    {
        ((MediaPlaybackService)serviceRef.get()).next(true);
    }

    /**
     * Maps to the service's prev.
     */
    @Override
    public final void previous()
    {
        ((MediaPlaybackService)serviceRef.get()).prev();
    }

    @Override
    public final void pause()
    {
        ((MediaPlaybackService)serviceRef.get()).pause();
    }

    @Override
    public final boolean isPlaying()
    {
        return ((MediaPlaybackService)serviceRef.get()).isPlaying();
    }

    /**
     * Any non-zero shuffle mode counts as shuffling, including mode 2, which AutoShuffleConnection
     * sets.
     */
    @Override
    public final boolean isShuffling()
    {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleMode() != 0;
    }

    /**
     * Any non-zero repeat mode counts as repeating.
     */
    @Override
    public final boolean isRepeating()
    {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatMode() != 0;
    }

    @Override
    public final int getQueuePosition()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueuePosition();
    }

    @Override
    public final int getQueueSize()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueueSize();
    }

    /**
     * Returns whatever position value the service's seek returns.
     */
    @Override
    public final long seek(long pos)
    {
        return ((MediaPlaybackService)serviceRef.get()).seek(pos);
    }

    /**
     * Forwards the value unchanged to setReplayGainDefault, not to a player volume call.
     */
    @Override
    public final void setVolume(float vol)
    {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainDefault(vol);
    }

    /**
     * Forwards the value unchanged to setReplayGainPreamp.
     */
    @Override
    public final void setVolumeLevel(float vol)
    {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainPreamp(vol);
    }

    /**
     * Both values pass to setStereoBalance in the same order.
     */
    @Override
    public final void setPan(float vol1, float vol2)
    {
        ((MediaPlaybackService)serviceRef.get()).setStereoBalance(vol1, vol2);
    }

    /**
     * The one-argument form always opens asynchronously, passing true for async.
     */
    @Override
    public final void openFile(String path)
    {
        ((MediaPlaybackService)serviceRef.get()).openFile(path, true);
    }

    @Override
    public final void openFile(String path, boolean async)
    {
        ((MediaPlaybackService)serviceRef.get()).openFile(path, async);
    }

    /**
     * The id list and start position are passed through unchanged.
     */
    @Override
    public final void open(long[] list, int position)
    {
        ((MediaPlaybackService)serviceRef.get()).open(list, position);
    }

    /**
     * The ids and action code are passed through unchanged.
     */
    @Override
    public final void enqueue(long[] ids, int action)
    {
        ((MediaPlaybackService)serviceRef.get()).enqueue(ids, action);
    }

    @Override
    public final int removeTrack(long id)
    {
        return ((MediaPlaybackService)serviceRef.get()).removeTrack(id);
    }

    @Override
    public final void clearQueue()
    {
        ((MediaPlaybackService)serviceRef.get()).clearQueue();
    }

    @Override
    public final long[] getQueue()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueue();
    }

    /**
     * Returns the service's own result for the registration.
     */
    @Override
    public final boolean registerCallback(IServiceReadyCallback cb)
    {
        return ((MediaPlaybackService)serviceRef.get()).registerCallback(cb);
    }

    @Override
    public final int getShuffleMode()
    {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleMode();
    }

    @Override
    public final void setShuffleMode(int mode)
    {
        ((MediaPlaybackService)serviceRef.get()).setShuffleMode(mode);
    }

    @Override
    public final int getRepeatMode()
    {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatMode();
    }

    @Override
    public final void setRepeatMode(int mode)
    {
        ((MediaPlaybackService)serviceRef.get()).setRepeatMode(mode);
    }

    /**
     * Maps to stopPlayback.
     */
    @Override
    public final void stop()
    {
        ((MediaPlaybackService)serviceRef.get()).stopPlayback();
    }

    @Override
    public final void play()
    {
        ((MediaPlaybackService)serviceRef.get()).play();
    }

    @Override
    public final long getDuration()
    {
        return ((MediaPlaybackService)serviceRef.get()).getDuration();
    }

    /**
     * Reads the service's getPosition.
     */
    @Override
    public final long getPositionMs()
    {
        return ((MediaPlaybackService)serviceRef.get()).getPosition();
    }

    @Override
    public final String getTrackName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getTrackName();
    }

    /**
     * Returns getDefaultTrackName, not getTrackName.
     */
    @Override
    public final String getDisplayTitle()
    {
        return ((MediaPlaybackService)serviceRef.get()).getDefaultTrackName();
    }

    @Override
    public final String getArtistName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getArtistName();
    }

    @Override
    public final String getAlbumName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumName();
    }

    @Override
    public final String getAlbumArtistName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumArtistName();
    }

    @Override
    public final long getAlbumId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumId();
    }

    @Override
    public final long getArtistId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getArtistId();
    }

    /**
     * Returns the service's getTrackId.
     */
    @Override
    public final long getAudioId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getTrackId();
    }

    @Override
    public final String getPath()
    {
        return ((MediaPlaybackService)serviceRef.get()).getPath();
    }

    @Override
    public final int getRating()
    {
        return ((MediaPlaybackService)serviceRef.get()).getRating();
    }

    @Override
    public final void setRating(int rating)
    {
        ((MediaPlaybackService)serviceRef.get()).setRating(rating);
    }

    @Override
    public final void setSleepTimerEnabled(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setSleepTimerEnabled(enabled);
    }

    @Override
    public final void setAutoCrossfadeTime(int ms)
    {
        ((MediaPlaybackService)serviceRef.get()).setAutoCrossfadeTime(ms);
    }

    @Override
    public final void setManualCrossfadeTime(int ms)
    {
        ((MediaPlaybackService)serviceRef.get()).setManualCrossfadeTime(ms);
    }

    @Override
    public final void setAudioBufferSize(int size)
    {
        ((MediaPlaybackService)serviceRef.get()).setAudioBufferSize(size);
    }

    @Override
    public final void setAudioPriority(int priority)
    {
        ((MediaPlaybackService)serviceRef.get()).setAudioPriority(priority);
    }

    @Override
    public final void setReplayGainSource(int source)
    {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainSource(source);
    }

    /**
     * Maps to setLimiterEnabled.
     */
    @Override
    public final void setEnabled(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setLimiterEnabled(enabled);
    }

    /**
     * Maps to setReplayGainEnabled.
     */
    @Override
    public final void setFlag(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainEnabled(enabled);
    }

    /**
     * Maps to setGapless.
     */
    @Override
    public final void setOption(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setGapless(enabled);
    }

    /**
     * Maps to setReplayGainClipping.
     */
    @Override
    public final void setToggle(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setReplayGainClipping(enabled);
    }

    /**
     * Maps to setShakeEnabled.
     */
    @Override
    public final void setPlayerOption(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setShakeEnabled(enabled);
    }

    /**
     * Maps to setPauseUpsideDown.
     */
    @Override
    public final void setPlayerSwitch(boolean enabled)
    {
        ((MediaPlaybackService)serviceRef.get()).setPauseUpsideDown(enabled);
    }

    @Override
    public final void setShakeSensitivity(int sensitivity)
    {
        ((MediaPlaybackService)serviceRef.get()).setShakeSensitivity(sensitivity);
    }

    @Override
    public final boolean hasEqualizer()
    {
        return ((MediaPlaybackService)serviceRef.get()).hasEqualizer();
    }

    @Override
    public final boolean hasEffectsPanel()
    {
        return ((MediaPlaybackService)serviceRef.get()).hasEffectsPanel();
    }

    /**
     * enableLockscreen and disableLockscreen both call setLockscreenEnabled, with fixed true or
     * false.
     */
    @Override
    public final void enableLockscreen()
    {
        ((MediaPlaybackService)serviceRef.get()).setLockscreenEnabled(true);
    }

    @Override
    public final void disableLockscreen()
    {
        ((MediaPlaybackService)serviceRef.get()).setLockscreenEnabled(false);
    }

    /**
     * Forwards to updateLockscreen without arguments.
     */
    @Override
    public final void updateLockscreen()
    {
        ((MediaPlaybackService)serviceRef.get()).updateLockscreen();
    }

    /**
     * enableHeadset and disableHeadset both call setHeadsetEnabled, with fixed true or false.
     */
    @Override
    public final void enableHeadset()
    {
        ((MediaPlaybackService)serviceRef.get()).setHeadsetEnabled(true);
    }

    @Override
    public final void disableHeadset()
    {
        ((MediaPlaybackService)serviceRef.get()).setHeadsetEnabled(false);
    }

    @Override
    public final void updateHeadset()
    {
        ((MediaPlaybackService)serviceRef.get()).updateHeadset();
    }

    /**
     * enableService and disableService both call setRemoteControlEnabled, with fixed true or
     * false.
     */
    @Override
    public final void enableService()
    {
        ((MediaPlaybackService)serviceRef.get()).setRemoteControlEnabled(true);
    }

    @Override
    public final void disableService()
    {
        ((MediaPlaybackService)serviceRef.get()).setRemoteControlEnabled(false);
    }
}

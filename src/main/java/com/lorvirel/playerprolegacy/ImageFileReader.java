package com.lorvirel.playerprolegacy;

import java.lang.ref.WeakReference;

/**
 * Binder-side implementation that forwards each call to the MediaPlaybackService it was created
 * for, with no state of its own.
 */
final class ImageFileReader extends MediaPlaybackServiceStub
{
    /**
     * Held weakly so this stub does not keep the service alive. Once the service is collected,
     * get() returns null and the forwarding calls below throw NullPointerException.
     */
    WeakReference serviceRef;

    ImageFileReader(MediaPlaybackService mediaplaybackservice)
    {
        serviceRef = new WeakReference(mediaplaybackservice);
    }

    /**
     * Calls below go straight to the service on the calling thread; nothing here is synchronized.
     */
    @Override
    public final void stop()
    {
        ((MediaPlaybackService)serviceRef.get()).stop();
    }

    /**
     * Always calls pause(true); the caller cannot choose the flag.
     */
    @Override
    public final void pause()
    {
        ((MediaPlaybackService)serviceRef.get()).pause(true);
    }

    @Override
    public final void play()
    {
        ((MediaPlaybackService)serviceRef.get()).play();
    }

    @Override
    public final boolean isPlaying()
    {
        return ((MediaPlaybackService)serviceRef.get()).isPlaying();
    }

    @Override
    public final boolean isRepeating()
    {
        return ((MediaPlaybackService)serviceRef.get()).isRepeating();
    }

    @Override
    public final int getShuffleMode()
    {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleMode();
    }

    @Override
    public final int getQueuePosition()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueuePosition();
    }

    @Override
    public final long seek(long l)
    {
        return ((MediaPlaybackService)serviceRef.get()).seek(l);
    }

    @Override
    public final void setVolume(float f)
    {
        ((MediaPlaybackService)serviceRef.get()).setVolume(f);
    }

    @Override
    public final void setStereoVolume(float f, float f1)
    {
        ((MediaPlaybackService)serviceRef.get()).setStereoVolume(f, f1);
    }

    @Override
    public final void setShuffleMode(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setShuffleMode(i);
    }

    @Override
    public final void moveQueueItem(int i, int j)
    {
        ((MediaPlaybackService)serviceRef.get()).moveQueueItem(i, j);
    }

    @Override
    public final void openFile(String s)
    {
        ((MediaPlaybackService)serviceRef.get()).openFile(s);
    }

    @Override
    public final void enqueueFile(String s, boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).enqueueFile(s);
    }

    @Override
    public final void setRepeatAll(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setRepeatAll(flag);
    }

    @Override
    public final void enqueueIds(long al[], int i)
    {
        ((MediaPlaybackService)serviceRef.get()).enqueueIds(al, i);
    }

    @Override
    public final boolean enqueueItem(ServiceReadyCallback2 servicereadycallback2)
    {
        return ((MediaPlaybackService)serviceRef.get()).enqueueItem(servicereadycallback2);
    }

    @Override
    public final int getQueueSize()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueueSize();
    }

    @Override
    public final int removeTracks(int i, int j)
    {
        return ((MediaPlaybackService)serviceRef.get()).removeTracks(i, j);
    }

    @Override
    public final int getIndexForId(long l)
    {
        return ((MediaPlaybackService)serviceRef.get()).getIndexForId(l);
    }

    @Override
    public final void setSpeed(float f)
    {
        ((MediaPlaybackService)serviceRef.get()).setSpeed(f);
    }

    @Override
    public final void setQueuePosition(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setQueuePosition(i);
    }

    @Override
    public final void setShuffleEnabled(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setShuffleEnabled(flag);
    }

    @Override
    public final void openIds(long al[], int i)
    {
        ((MediaPlaybackService)serviceRef.get()).openIds(al, i);
    }

    /**
     * The result comes from a static check on MediaPlaybackService, so it does not depend on
     * whether the reference has been cleared.
     */
    @Override
    public final boolean isServiceRunning()
    {
        serviceRef.get();
        return MediaPlaybackService.isServiceRunning();
    }

    @Override
    public final void setAutoPlay(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setAutoPlay(flag);
    }

    @Override
    public final void removeFromQueue(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).removeFromQueue(i);
    }

    @Override
    public final void fadeOutStop()
    {
        ((MediaPlaybackService)serviceRef.get()).fadeOutStop();
    }

    @Override
    public final void setPausedByCall(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setPausedByCall(flag);
    }

    @Override
    public final void playAtIndex(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).playAtIndex(i);
    }

    @Override
    public final void previous()
    {
        ((MediaPlaybackService)serviceRef.get()).previous();
    }

    @Override
    public final void setHeadsetFlag(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setHeadsetFlag(flag);
    }

    @Override
    public final void moveItemTo(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).moveItemTo(i);
    }

    @Override
    public final void rescan()
    {
        ((MediaPlaybackService)serviceRef.get()).rescan();
    }

    @Override
    public final void setWakeLock(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setWakeLock(flag);
    }

    @Override
    public final void setEqualizerBand(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setEqualizerBand(i);
    }

    /**
     * Always calls fadeOut(true).
     */
    @Override
    public final void fadeOut()
    {
        ((MediaPlaybackService)serviceRef.get()).fadeOut(true);
    }

    @Override
    public final void setRepeatNone(boolean flag)
    {
        ((MediaPlaybackService)serviceRef.get()).setRepeatNone(flag);
    }

    @Override
    public final void setAudioFocusMode(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setAudioFocusMode(i);
    }

    @Override
    public final void rewind()
    {
        ((MediaPlaybackService)serviceRef.get()).rewind();
    }

    @Override
    public final void setQueueIndex(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setQueueIndex(i);
    }

    /**
     * Always calls previousTrack(true), the same call the sideways shake makes.
     */
    @Override
    public final void previousTrack()
    {
        ((MediaPlaybackService)serviceRef.get()).previousTrack(true);
    }

    @Override
    public final void setAudioMode(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setAudioMode(i);
    }

    @Override
    public final int getPlaybackState()
    {
        return ((MediaPlaybackService)serviceRef.get()).getPlaybackState();
    }

    @Override
    public final void setRepeatFlag(int i)
    {
        ((MediaPlaybackService)serviceRef.get()).setRepeatFlag(i);
    }

    @Override
    public final long getPositionMs()
    {
        return ((MediaPlaybackService)serviceRef.get()).getPositionMs();
    }

    @Override
    public final long getDurationMs()
    {
        return ((MediaPlaybackService)serviceRef.get()).getDurationMs();
    }

    @Override
    public final String getTrackName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getTrackName();
    }

    @Override
    public final String getAlbumName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumName();
    }

    @Override
    public final long getAlbumId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumId();
    }

    @Override
    public final String getArtistName()
    {
        return ((MediaPlaybackService)serviceRef.get()).getArtistName();
    }

    @Override
    public final long getArtistId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getArtistId();
    }

    @Override
    public final long[] getQueueIds()
    {
        return ((MediaPlaybackService)serviceRef.get()).getQueueIds();
    }

    @Override
    public final String getPath()
    {
        return ((MediaPlaybackService)serviceRef.get()).getPath();
    }

    @Override
    public final String getAlbumArtPath()
    {
        return ((MediaPlaybackService)serviceRef.get()).getAlbumArtPath();
    }

    @Override
    public final long getTrackId()
    {
        return ((MediaPlaybackService)serviceRef.get()).getTrackId();
    }

    @Override
    public final void clearQueue()
    {
        ((MediaPlaybackService)serviceRef.get()).clearQueue();
    }

    @Override
    public final int getCurrentIndex()
    {
        return ((MediaPlaybackService)serviceRef.get()).getCurrentIndex();
    }

    @Override
    public final int getRepeatModeValue()
    {
        return ((MediaPlaybackService)serviceRef.get()).getRepeatModeValue();
    }

    @Override
    public final int getShuffleModeValue()
    {
        return ((MediaPlaybackService)serviceRef.get()).getShuffleModeValue();
    }

    @Override
    public final void stopPlayback()
    {
        ((MediaPlaybackService)serviceRef.get()).stopPlayback();
    }
}

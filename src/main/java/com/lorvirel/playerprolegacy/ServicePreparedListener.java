package com.lorvirel.playerprolegacy;

import android.media.MediaPlayer;

/**
 * Stores the duration and notifies the service once an asynchronous prepare has completed.
 */
final class ServicePreparedListener implements MediaPlayer.OnPreparedListener
{
    final SoundPackConnection holder;
    
    ServicePreparedListener(SoundPackConnection w)
    {
        holder = w;
    }

    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        // The duration is stored before the completion notice, so anything that reacts to the
        // notice reads the new track's length.
        holder.service.duration = holder.service.player.getDuration();
        holder.service.notifyChange("com.lorvirel.playerprolegacy.asyncopencomplete");
    }
}

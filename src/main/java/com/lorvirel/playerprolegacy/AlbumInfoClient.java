/*
 * Error listener for the playback service's media player. When the media server has died, it logs,
 * calls clearPrepared, releases the audio effects and the dead player, installs a new MediaPlayer
 * with a partial wake lock, schedules handler message 3 two seconds later and returns true. Any
 * other error is logged, message 11 goes to the player handler at once, and false is returned.
 */
package com.lorvirel.playerprolegacy;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;

final class AlbumInfoClient implements MediaPlayer.OnErrorListener
{
    final SoundPackConnection holder;

    AlbumInfoClient(SoundPackConnection w)
    {
        holder = w;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        {
            // The media player died: replace it with a fresh one and
            // notify the service after 2 seconds.

            Log.e("MediaPlaybackService", "Error: " + what + "," + extra);
            SoundPackConnection.clearPrepared(holder);

            // Release the audio effects and the dead player
            AudioEffects.release();
            holder.mediaPlayer.release();
            holder.mediaPlayer = new MediaPlayer();

            holder.mediaPlayer.setWakeMode(holder.service,
                    PowerManager.PARTIAL_WAKE_LOCK);
            holder.service.playerHandler.sendMessageDelayed(holder.service.playerHandler
                    .obtainMessage(3), 2000);
            return true;
        }

        default:
            Log.e("MediaPlaybackService", "Error: " + what + "," + extra);
            break;
        }

        // Only reached for errors other than server death; returning false lets MediaPlayer go on
        // to call its completion listener.
        holder.service.playerHandler.obtainMessage(11).sendToTarget();

        return false;
    }
}

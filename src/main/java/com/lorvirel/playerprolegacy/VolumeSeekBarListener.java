/*
 * Maps the seek bar's 0 to 10000 range onto the music stream volume. Changes during a drag are
 * throttled, and the final position is applied on release.
 */
package com.lorvirel.playerprolegacy;

import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.SeekBar;

/** Listen to changes on the volume seek bar. */
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MediaPlaybackActivity activity;

    VolumeSeekBarListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
            long now = SystemClock.elapsedRealtime();
            // User changes apply at most every 250 ms; for example, a maximum of 15 and progress
            // 5000 give volume 7.
            if (now - activity.lastVolumeChangeTime > 250) {
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        activity.maxVolume * progress / 10000, 0);
                activity.lastVolumeChangeTime = now;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Resetting the time lets the first change of a drag apply at once.
        activity.lastVolumeChangeTime = 0;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        // On release the last position is applied, since a throttled change may have skipped it.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                activity.volumeSeekBar.getProgress() * activity.maxVolume / 10000, 0);
    }
}

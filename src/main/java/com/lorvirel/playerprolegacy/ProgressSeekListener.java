/*
 * Maps changes of the progress bar to seeks on the playback service. It shares timing state with
 * the activity: lastSeekTime throttles the seeks, isTouchingProgress marks a drag, and
 * seekTargetMs holds the last requested position.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

/**
 * Seeks the current track as the progress bar is dragged. The bar runs from 0 to 1000, so a
 * position is the duration times the progress over 1000. While dragging, seeks are sent at most
 * every 250 ms and the target is shown as the elapsed time; the release sends the last one.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlaybackActivity activity;

    ProgressSeekListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the last seek time makes the first change of a drag seek at once, because the
        // elapsed clock is well past 250 ms.
        activity.lastSeekTime = 0;
        activity.isTouchingProgress = true;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (!fromUser || activity.playbackService == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Changes within 250 ms of the last seek are dropped; the release handler seeks to the
        // final position, so the last one is not lost.
        if (now - activity.lastSeekTime > 250) {
            activity.lastSeekTime = now;
            seek(progress);
            // A tap or a key outside a drag seeks once and shows the position at once.
            if (!activity.isTouchingProgress) {
                activity.seekTargetMs = -1;
                activity.refreshProgress();
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        if (activity.playbackService != null) {
            seek(bar.getProgress());
        }
        activity.isTouchingProgress = false;
        activity.seekTargetMs = -1;
        // The value that refreshProgress returns is passed straight to scheduleRefresh as its
        // argument.
        activity.scheduleRefresh(activity.refreshProgress());
    }

    private void seek(int progress) {
        // For example, a 240000 ms track at progress 500 gives 240000 * 500 / 1000 = 120000 ms,
        // and the elapsed view then shows the string for 120 seconds.
        activity.seekTargetMs = activity.trackDurationMs * progress / 1000L;
        try {
            activity.playbackService.seek(activity.seekTargetMs);
        } catch (RemoteException ignored) {
        }
        activity.elapsedTimeView.setText(MusicUtils.makeTimeString(activity, activity.seekTargetMs / 1000L));
    }
}

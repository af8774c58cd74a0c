/*
 * Click handler that goes to the previous track near the start of a track and restarts the current
 * track otherwise; a RemoteException is silently dropped.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.view.View;

final class RestartOrPreviousClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    RestartOrPreviousClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.playbackService != null) {
            try {
                // Within the first two seconds go back a track, otherwise restart the current one
                if (activity.playbackService.getPositionMs() < 2000L) {
                    // Previous runs on the activity's thread pool through PreviousTrackTask, which
                    // receives this listener. At 1500 ms the button goes back a track; at 2000 ms
                    // it restarts.
                    activity.threadPool.submit(new PreviousTrackTask(this));
                }
                else {
                    activity.playbackService.seek(0L);
                    // refreshProgress redraws the progress right after the seek to 0.
                    activity.refreshProgress();
                }
            }
            catch (RemoteException e) {

            }
        }
    }
}

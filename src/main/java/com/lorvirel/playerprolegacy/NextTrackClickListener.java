/*
 * Advances the bound playback service to the next track when the button is clicked.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.view.View;

/** The next button: goes to the next track of the queue. */
final class NextTrackClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NextTrackClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The field is null before the service connects and after it disconnects, and then the
        // click does nothing; a failed remote call is dropped.
        if (activity.playbackService != null) {
            try {
                activity.playbackService.next();
            } catch (RemoteException ignored) {
            }
        }
    }
}

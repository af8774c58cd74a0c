/*
 * Returns true from onTouch, which consumes the event, while the activity has no bound service or
 * the service reports no path; only then is the touch kept from the rating bar.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;

/** Keeps the rating bar still while there is no track to rate. */
final class RatingTouchListener implements View.OnTouchListener {
    final MediaPlaybackActivity activity;

    RatingTouchListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        IMediaPlaybackService service = activity.playbackService;
        try {
            // Consuming the touch keeps it from the bar.
            return service == null || service.getPath() == null;
        } catch (RemoteException e) {
            // A failed service call counts as no track, so the bar stays still.
            return true;
        }
    }
}

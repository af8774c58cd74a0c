/*
 * Routes album-art touches into the activity's gestureDetector, which has to exist before this
 * listener sees its first event.
 */
package com.lorvirel.playerprolegacy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the album art to the screen's gesture detector (flings change the track, a
 * double tap plays or pauses) and leaves them unconsumed, so a long press still opens the context
 * menu.
 */
final class AlbumArtTouchListener implements View.OnTouchListener {
    final MediaPlaybackActivity activity;

    AlbumArtTouchListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        // Returning true would consume the down event, and the view would then never detect the
        // long press.
        return false;
    }
}

/*
 * Turns gestures on the playback activity into playback commands: a double tap toggles play/pause,
 * and a fast, mostly horizontal fling goes to the next or previous track through the bound
 * service.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MediaPlaybackActivity activity;
    final int horizontalThreshold;
    final int verticalThreshold;

    /**
     * The constructor takes the vertical threshold first, the reverse of the field order. Both are
     * pixel distances compared against MotionEvent coordinates.
     */
    FlingGestureListener(MediaPlaybackActivity activity, int verticalThreshold, int horizontalThreshold) {
        this.activity = activity;
        this.verticalThreshold = verticalThreshold;
        this.horizontalThreshold = horizontalThreshold;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        activity.togglePlayPause();
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Nothing happens without a bound service or when vertical travel reaches
        // verticalThreshold. Example with horizontalThreshold 120: a fling from x=100 to x=400 at
        // 1500 px/s calls next. A fling from 400 to 100 at -1500 px/s calls previous. A fling at
        // 800 px/s does neither.
        if (activity.playbackService != null && Math.abs(e2.getY() - e1.getY()) < verticalThreshold) {

            if (e2.getX() - e1.getX() > horizontalThreshold && velocityX > 1000.0F) {
                try {
                    activity.playbackService.next();
                } catch (RemoteException e) { }
            } else if (e2.getX() - e1.getX() < -horizontalThreshold && velocityX < -1000.0F) {
                try {
                    activity.playbackService.previous();
                } catch (RemoteException e) { }
            }
        }
        return false;
    }
}

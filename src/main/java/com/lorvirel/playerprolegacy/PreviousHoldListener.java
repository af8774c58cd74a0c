/*
 * Turns a held previous button into backward seeking: each repeat passes the repeat count and the
 * press time to the activity's seekBackward.
 */
package com.lorvirel.playerprolegacy;

/** Holding the previous button scans backward. */
final class PreviousHoldListener implements ButtonHoldListener {
    final MediaPlaybackActivity activity;

    PreviousHoldListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long pressTime, int iterations) {
        activity.seekBackward(iterations, pressTime);
    }
}

/*
 * Turns a held next button into forward seeking: each repeat passes the repeat count and the press
 * time to the activity's seekForward.
 */
package com.lorvirel.playerprolegacy;

/** Holding the next button scans forward. */
final class NextHoldListener implements ButtonHoldListener {
    final MediaPlaybackActivity activity;

    NextHoldListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRepeat(long pressTime, int iterations) {
        activity.seekForward(iterations, pressTime);
    }
}

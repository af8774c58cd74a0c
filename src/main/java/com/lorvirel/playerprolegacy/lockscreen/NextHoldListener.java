/*
 * Forwards each repeat of a held next button to LockScreenActivity.scanForward, with the repeat
 * count and how long it has been held.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import com.lorvirel.playerprolegacy.ButtonHoldListener;

final class NextHoldListener implements ButtonHoldListener {
    final LockScreenActivity activity;
    
    NextHoldListener(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onRepeat(long howlong, int count) {
        LockScreenActivity.scanForward(activity, count, howlong);
    }
}

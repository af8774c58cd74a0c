/*
 * Handles ACTION_SCREEN_ON for either the mediator service or the lock screen, whichever was
 * passed to the constructor.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears ACTION_SCREEN_ON for one owner: the mediator service, which is told through onScreenOn, or
 * the lock screen, whose clock is brought up to date.
 */
final class ScreenOnReceiver extends BroadcastReceiver {
    /**
     * Each constructor sets exactly one of these fields and leaves the other null, and onReceive
     * branches on which one is set.
     */
    final MediatorService service;
    final LockScreenActivity activity;

    ScreenOnReceiver(MediatorService service) {
        this.service = service;
        this.activity = null;
    }

    ScreenOnReceiver(LockScreenActivity activity) {
        this.service = null;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (service != null) {
            service.onScreenOn();
        } else {
            // The pending tick is dropped first, so the clock keeps a single chain of ticks.
            activity.uiHandler.removeMessages(LockScreenController.REFRESH);
            // Brings the clock up to date at once, because it may be stale after the screen was
            // off.
            activity.updateClock();
        }
    }
}

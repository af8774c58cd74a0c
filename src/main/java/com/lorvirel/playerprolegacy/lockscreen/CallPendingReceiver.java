/*
 * When the phone starts ringing over the lock screen, it sends the lock screen's task to the back
 * and marks it so leaving does not dismiss the keyguard.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The phone rings while the lock screen shows: it steps back so the ringing screen comes through,
 * and leaving it then dismisses no keyguard.
 */
final class CallPendingReceiver extends BroadcastReceiver {
    final LockScreenActivity activity;

    CallPendingReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Set before the move, so the lock screen already knows to leave the keyguard alone by the
        // time it stops.
        activity.suppressRelock = true;
        // true moves the whole task back, even though this activity may not be its root.
        activity.moveTaskToBack(true);
    }
}

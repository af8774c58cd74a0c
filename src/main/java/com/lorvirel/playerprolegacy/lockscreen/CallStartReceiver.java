/*
 * Closes the lock screen when a call goes off-hook or the lock screen service ends, marking it
 * first so the keyguard stays up.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A call went off-hook, or the lock screen service ended, while the lock screen shows: it closes
 * without dismissing the keyguard, which the service handles once the call ends.
 */
final class CallStartReceiver extends BroadcastReceiver {
    final LockScreenActivity activity;

    CallStartReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Must come before finishLockScreen, which reads the flag as it closes.
        activity.suppressRelock = true;
        activity.finishLockScreen();
    }
}

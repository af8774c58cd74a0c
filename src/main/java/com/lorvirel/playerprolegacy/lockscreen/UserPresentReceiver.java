/*
 * Ends the dismiss activity as soon as the keyguard has gone, recording first that the user is
 * present.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The keyguard is gone (ACTION_USER_PRESENT), so the dismiss activity has done its work and ends.
 */
final class UserPresentReceiver extends BroadcastReceiver {
    final DismissActivity activity;

    UserPresentReceiver(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Set before finish is called, so the flag already holds while the activity shuts down.
        activity.userPresent = true;
        activity.finish();
    }
}

/*
 * Keeps a reference to the now-playing activity and finishes it on any broadcast this receiver
 * gets; it does not register itself, so its creator chooses the broadcasts.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the now-playing screen when the app quits. */
final class QuitReceiver extends BroadcastReceiver {
    final MediaPlaybackActivity activity;

    QuitReceiver(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so every broadcast that reaches this receiver closes the
        // screen.
        activity.finish();
    }
}

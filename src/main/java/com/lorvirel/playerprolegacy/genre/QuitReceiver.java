/*
 * Closes the genre screen it was created for when the quit broadcast arrives.
 */
package com.lorvirel.playerprolegacy.genre;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a genre screen (the list or the grid) when the app quits.
 */
final class QuitReceiver extends BroadcastReceiver {
    /**
     * Typed as Activity so that both the genre list and the genre grid can use it.
     */
    final Activity activity;

    QuitReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}

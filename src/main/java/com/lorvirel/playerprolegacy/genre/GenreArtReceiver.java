/*
 * Forwards every intent it receives, without checking the action, to the genre grid's handler as
 * message 16426.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the art service's GENRE_ART_UPDATE broadcasts to the genre grid's handler (16426).
 */
final class GenreArtReceiver extends BroadcastReceiver {
    final GenreGridBrowserActivity activity;

    GenreArtReceiver(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is carried as the message object, and the work moves from onReceive to the
        // handler's looper.
        activity.artResultHandler.sendMessage(activity.artResultHandler.obtainMessage(16426, intent));
    }
}

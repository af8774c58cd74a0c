/*
 * Forwards every intent it receives, without checking the action, to the genre list's art handler
 * as message 16426.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the art service's GENRE_ART_UPDATE broadcasts to the genre list's handler (16426).
 */
final class GenreArtUpdateReceiver extends BroadcastReceiver {
    final GenreBrowserActivity activity;

    GenreArtUpdateReceiver(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The handler receives the whole intent as the message object and reads the genre details
        // from its extras.
        activity.artHandler.sendMessage(activity.artHandler.obtainMessage(16426, intent));
    }
}

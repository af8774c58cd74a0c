/*
 * Finishes the genre-artist list when the quit broadcast arrives.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the genre-artist list when the app quits.
 */
final class GenreArtistQuitReceiver extends BroadcastReceiver {
    final GenreArtistBrowserActivity activity;

    GenreArtistQuitReceiver(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any broadcast this receiver is registered for closes the
        // list.
        activity.finish();
    }
}

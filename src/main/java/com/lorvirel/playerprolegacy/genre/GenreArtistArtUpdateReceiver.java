/*
 * Sorts the art service's broadcasts by action and posts each one, with its intent, to the
 * genre-artist list's result handler.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the art service's broadcasts to the genre-artist list's handler: genre art as 18526,
 * artist art as 18529.
 */
final class GenreArtistArtUpdateReceiver extends BroadcastReceiver {
    final GenreArtistBrowserActivity activity;

    GenreArtistArtUpdateReceiver(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action string is on the left of equals, so an intent with no action does not throw.
        if ("GENRE_ART_UPDATE".equals(intent.getAction())) {
            activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(18526, intent));
        } else if ("ARTIST_ART_UPDATE".equals(intent.getAction())) {
            // Any other action is dropped without posting.
            activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(18529, intent));
        }
    }
}

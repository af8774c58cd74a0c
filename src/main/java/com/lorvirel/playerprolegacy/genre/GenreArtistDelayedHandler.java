/*
 * Requeries the genres when any message arrives. The scan receiver uses it to put the work onto
 * this handler's thread.
 */
package com.lorvirel.playerprolegacy.genre;

import android.os.Handler;
import android.os.Message;

/**
 * Queries the genres of the genre-artist list again on any message, once the adapter exists.
 */
final class GenreArtistDelayedHandler extends Handler {
    final GenreArtistBrowserActivity activity;

    GenreArtistDelayedHandler(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages that arrive before the adapter exists are dropped; no query is queued for
        // later.
        if (activity.adapter != null) {
            // The null filter asks for all genres. Passing the adapter's query handler routes the
            // result through GenreArtistQueryHandler, and the value returned here is not used.
            GenreArtistBrowserActivity.runGenreQuery(activity, activity.adapter.getQueryHandler(), null);
        }
    }
}

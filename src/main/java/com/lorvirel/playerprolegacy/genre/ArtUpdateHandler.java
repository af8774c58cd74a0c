/*
 * Handles messages on the Looper of the thread that built it. Each message reads the genre name
 * and id from its Intent, with -1 when the id is absent, and refreshes that genre's row through
 * the activity. Cleared art also evicts the cache and shows the cleared notice; set art shows the
 * success notice with a count of 1.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Art messages of the genre list, each with an Intent naming the genre: 16426 new art (refresh
 * the row), 16427 art cleared (drop it from the caches first), 16428 art set.
 */
final class ArtUpdateHandler extends Handler {
    final GenreBrowserActivity activity;

    ArtUpdateHandler(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // message.obj must be an Intent; a message without one fails on the next line.
        Intent intent = (Intent) message.obj;
        String name = intent.getStringExtra("genre");
        long id = intent.getLongExtra("genreid", -1L);
        // Any other what value is ignored.
        switch (message.what) {
            case 16426:
                activity.updateGenreArt(name, id);
                break;
            case 16427:
                // Evicted before the refresh, so updateGenreArt cannot pick up the old picture
                // from the cache.
                ArtworkCache.removeTrackImage(Long.valueOf(id), name);
                activity.updateGenreArt(name, id);
                activity.showArtCleared();
                break;
            case 16428:
                activity.updateGenreArt(name, id);
                activity.showArtSuccess(1);
                break;
        }
    }
}

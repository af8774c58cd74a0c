/*
 * Reacts to media library changes by resetting the activity's spinner state and scheduling a new
 * genre query; on unmount it also clears the art caches.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

/**
 * The media library changed (scanner, unmount, tag edit): the genres are queried again; an
 * unmount also empties the art caches.
 */
final class GenreArtistScanReceiver extends BroadcastReceiver {
    final GenreArtistBrowserActivity activity;

    GenreArtistScanReceiver(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The spinner state is updated right away, before the requery runs.
        MusicUtils.setSpinnerState(activity);
        // The requery goes through the delayed handler, which runs it only once the adapter
        // exists; the message content is ignored.
        activity.delayedHandler.sendEmptyMessage(0);
        // Only an unmount clears the caches, because cached art may belong to storage that has
        // gone away; other actions keep them.
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clear();
        }
    }
}

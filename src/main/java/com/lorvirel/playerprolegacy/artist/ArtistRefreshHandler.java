/*
 * Applies art changes to the artist list on the handler's thread, keyed by the message code and
 * the artist named in the attached Intent.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Art messages of the artist list, each with an Intent naming the artist: 15426 new art (refresh
 * the row), 15427 art cleared (drop it from the caches first), 15428 art set.
 */
final class ArtistRefreshHandler extends Handler {
    final ArtistBrowserActivity activity;

    ArtistRefreshHandler(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent = (Intent) message.obj;
        String name = intent.getStringExtra("artist");
        // A missing "artistid" extra becomes -1; every message must carry an Intent as obj.
        long id = intent.getLongExtra("artistid", -1L);
        switch (message.what) {
            case 15426:
                activity.updateArtistArt(name, id);
                break;
            case 15427:
                // The cached image is dropped before the row is refreshed, so the refreshed row
                // does not show the cleared picture.
                ArtworkCache.removeAlbumImage(Long.valueOf(id), name);
                activity.updateArtistArt(name, id);
                activity.showArtCleared();
                break;
            case 15428:
                activity.updateArtistArt(name, id);
                activity.showArtSuccess(1);
                break;
        }
    }
}

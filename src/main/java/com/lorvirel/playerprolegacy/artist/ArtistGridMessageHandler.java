/*
 * Applies art changes to the artist grid on the handler's thread, keyed by the message code and
 * the artist named in the attached Intent.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Art messages of the artist grid, each with an Intent naming the artist: 15426 new art (refresh
 * the cell), 15427 art cleared (drop it from the caches first), 15428 art set.
 */
final class ArtistGridMessageHandler extends Handler {
    final ArtistGridBrowserActivity activity;

    ArtistGridMessageHandler(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Every message must carry an Intent as obj; a missing "artistid" extra becomes -1.
        Intent intent = (Intent) message.obj;
        String name = intent.getStringExtra("artist");
        long id = intent.getLongExtra("artistid", -1L);
        switch (message.what) {
            case 15426:
                ArtistGridBrowserActivity.updateArtistArt(activity, name, id);
                break;
            case 15427:
                // The cached image is dropped before the cell is refreshed, so the refresh cannot
                // show the cleared picture again.
                ArtworkCache.removeAlbumImage(Long.valueOf(id), name);
                ArtistGridBrowserActivity.updateArtistArt(activity, name, id);
                ArtistGridBrowserActivity.showArtCleared(activity);
                break;
            case 15428:
                ArtistGridBrowserActivity.updateArtistArt(activity, name, id);
                ArtistGridBrowserActivity.showArtSuccess(activity, 1);
                break;
        }
    }
}

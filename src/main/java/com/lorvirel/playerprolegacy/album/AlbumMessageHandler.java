/*
 * Applies album updates on the handler's thread. Each message must carry an Intent in obj whose
 * albumid extra names the album. Code 11116 only refreshes that album. Code 11117 first drops its
 * cached image, then refreshes it and reloads all albums. Code 11118 refreshes it and adds one
 * unit of progress.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Message handler for AlbumBrowserActivity.
 */
final class AlbumMessageHandler extends Handler {
    final AlbumBrowserActivity activity;

    AlbumMessageHandler(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        // Without the albumid extra, the id is -1.
        Long id = intent.getLongExtra("albumid", -1L);
        switch (msg.what) {
            case 11116:
                AlbumBrowserActivity.refreshAlbum(activity, id);
                break;
            case 11117:
                ArtworkCache.removeCachedImage(activity.getApplication(), id);
                AlbumBrowserActivity.refreshAlbum(activity, id);
                AlbumBrowserActivity.reloadAlbums(activity);
                break;
            case 11118:
                AlbumBrowserActivity.refreshAlbum(activity, id);
                AlbumBrowserActivity.updateProgress(activity, 1);
                break;
            default:
                break;
        }
    }
}

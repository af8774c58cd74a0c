package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Dispatches artwork refresh messages; missing extras come through as -1 ids.
 */
final class ArtistAlbumMessageHandler extends Handler {

    final ArtistAlbumBrowserActivity activity;

    ArtistAlbumMessageHandler(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent = (Intent) message.obj;
        String artistname = intent.getStringExtra("artist");
        Long artistid = Long.valueOf(intent.getLongExtra("artistid", -1L));
        Long albumid = Long.valueOf(intent.getLongExtra("albumid", -1L));
        switch (message.what) {
        case 18529: {
            // artist art changed, refresh it in the UI.
            activity.refreshArtistArt(artistname, artistid);
        }
        break;

        // The cache entry has to be dropped before the refresh, or the old image would be shown
        // again.
        case 18530: {
            // drop the cached artist image, then refresh it in the UI.
            activity.getApplication();
            ArtworkCache.removeAlbumImage(artistid, artistname);
            activity.refreshArtistArt(artistname, artistid);
            activity.reloadArtists();
        }
        break;

        case 18531: {
            // artist art refresh.
            activity.refreshArtistArt(artistname, artistid);
            activity.refreshArtistCount(1);
        }
        break;

        case 18526: {
            // album art changed, refresh it in the UI.
            activity.refreshAlbumArt(albumid);
        }
        break;

        // Each finished album also adds one step to the progress count.
        case 18528: {
            activity.refreshAlbumArt(albumid);
            activity.updateProgress(Integer.valueOf(1));
        }
        break;

        // Removes the cache for the album id in the message, but refreshes the album recorded as
        // edited.
        case 18527: {
            // drop the cached album image and refresh the edited album.
            ArtworkCache.removeCachedImage(activity.getApplication(), albumid);
            activity.refreshAlbumArt(activity.editedAlbumId);
            activity.reloadAlbums();
        }
        break;

        }
    }

}

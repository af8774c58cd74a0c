package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Every message must carry an Intent, because its extras are read before the switch. Missing ids
 * read as -1.
 */
final class AlbumMessageHandler extends Handler {

    final GenreAlbumBrowserActivity activity;

    AlbumMessageHandler(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent = (Intent)message.obj;
        Long albumId = intent.getLongExtra("albumid", -1L);
        String genre = intent.getStringExtra("genre");
        Long genreId = intent.getLongExtra("genreid", -1L);
        switch(message.what) {
            case 18526:
                this.activity.updateArtistViewAfterArtDownload(genre, genreId);
                break;
            // Genre art failed: its cache entry is removed before the refresh and the views are
            // rebuilt.
            case 18527:
                this.activity.getApplication();
                ArtworkCache.removeTrackImage(genreId, genre);
                this.activity.updateArtistViewAfterArtDownload(genre, genreId);
                this.activity.recreateViewsAfterArtLoadFailed();
                break;
            case 18528:
                this.activity.updateArtistViewAfterArtDownload(genre, genreId);
                this.activity.setGenreItemSelected(1);
                break;
            case 18529:
                this.activity.updateAlbumViewAfterArtDownload(albumId);
                break;
            // Album art failed: the entry for the intent's album is removed, but selectedAlbumId
            // is the one refreshed.
            case 18530:
                ArtworkCache.removeCachedImage(this.activity.getApplication(), albumId);
                this.activity.updateAlbumViewAfterArtDownload(this.activity.selectedAlbumId);
                this.activity.recreateViewsAfterAlbumArtLoadFailed();
                break;
            // A successful save counts as one selected album.
            case 18531:
                this.activity.updateAlbumViewAfterArtDownload(albumId);
                this.activity.setAlbumItemSelected(1);
                break;
            default:
                break;
        }
    }

}

/*
 * Applies art changes to the genre-album activity on the handler's thread. Codes 18526 to 18528
 * concern a genre and 18529 to 18531 an album. Each message must carry an Intent as its object,
 * and its "albumid", "genre" and "genreid" extras are read before the switch, with -1 for a
 * missing id. The refresh calls redraw the matching entries, and the clear and set codes also show
 * a notice.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

final class AlbumMessageHandler extends Handler {

    final GenreAlbumBrowserActivity activity;

    AlbumMessageHandler(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // The cast needs an Intent here, for every code including unknown ones, since the extras
        // are read before the code is checked.
        Intent intent = (Intent)message.obj;
        Long albumId = intent.getLongExtra("albumid", -1L);
        String genre = intent.getStringExtra("genre");
        Long genreId = intent.getLongExtra("genreid", -1L);
        switch(message.what) {
            // Genre art arrived, so the entry is only redrawn with no notice.
            case 18526:
                this.activity.refreshGenreArt(genre, genreId);
                break;
            // Genre art cleared: its cache entry is removed before the refresh.
            case 18527:
                this.activity.getApplication();
                ArtworkCache.removeTrackImage(genreId, genre);
                this.activity.refreshGenreArt(genre, genreId);
                this.activity.showGenreArtCleared();
                break;
            // Art set for one genre; the success notice counts 1.
            case 18528:
                this.activity.refreshGenreArt(genre, genreId);
                this.activity.showGenreArtSuccess(1);
                break;
            // Album art arrived, so the album's entry is only redrawn.
            case 18529:
                this.activity.refreshAlbumArt(albumId);
                break;
            // Album art cleared: the entry for the intent's album is removed before the refresh.
            case 18530:
                ArtworkCache.removeCachedImage(this.activity.getApplication(), albumId);
                this.activity.refreshAlbumArt(albumId);
                this.activity.showAlbumArtCleared();
                break;
            // Art set for one album.
            case 18531:
                this.activity.refreshAlbumArt(albumId);
                this.activity.showAlbumArtSuccess(1);
                break;
            default:
                break;
        }
    }

}

/*
 * Handles art messages for the genre-artist list on the handler's thread. Each message carries an
 * Intent, which can come from the art broadcast receiver or from the save callbacks. Both the
 * genre and the artist extras are read up front, and the message code decides which pair is used
 * and whether a cache entry is dropped or a toast is shown.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Art messages of the genre-artist list, each with an Intent naming the genre or the artist:
 * 18526/18529 new genre/artist art (refresh the row), 18527/18530 art cleared (drop it from the
 * caches first), 18528/18531 art set.
 */
final class GenreArtistResultHandler extends Handler {
    final GenreArtistBrowserActivity activity;

    GenreArtistResultHandler(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Every message must carry an Intent as its object; a null object makes the next line
        // throw NullPointerException.
        Intent intent = (Intent) message.obj;
        String genre = intent.getStringExtra("genre");
        // -1 is used when the id extra is absent; missing names come back as null.
        long genreId = intent.getLongExtra("genreid", -1L);
        String artist = intent.getStringExtra("artist");
        long artistId = intent.getLongExtra("artistid", -1L);
        // Codes not listed fall through the switch and do nothing.
        switch (message.what) {
            case 18526:
                GenreArtistBrowserActivity.refreshGenreArt(activity, genre, genreId);
                break;
            case 18527:
                // The cache entry is removed before the refresh so the row has to load again
                // rather than reuse the cached picture.
                ArtworkCache.removeTrackImage(Long.valueOf(genreId), genre);
                GenreArtistBrowserActivity.refreshGenreArt(activity, genre, genreId);
                GenreArtistBrowserActivity.showGenreArtCleared(activity);
                break;
            case 18528:
                GenreArtistBrowserActivity.refreshGenreArt(activity, genre, genreId);
                // The success message reports a count of one, because a single picture was set.
                GenreArtistBrowserActivity.showGenreArtSuccess(activity, 1);
                break;
            case 18529:
                GenreArtistBrowserActivity.refreshArtistArt(activity, artist, artistId);
                break;
            case 18530:
                // As with the genre case, the cache entry is dropped before the row is refreshed,
                // and the message is shown afterwards.
                ArtworkCache.removeAlbumImage(Long.valueOf(artistId), artist);
                GenreArtistBrowserActivity.refreshArtistArt(activity, artist, artistId);
                GenreArtistBrowserActivity.showArtistArtCleared(activity);
                break;
            case 18531:
                GenreArtistBrowserActivity.refreshArtistArt(activity, artist, artistId);
                GenreArtistBrowserActivity.showArtistArtSuccess(activity, 1);
                break;
        }
    }
}

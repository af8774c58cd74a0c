/*
 * Applies genre-art events to the genre grid activity on the handler's thread. Each known code
 * expects an Intent object with "genre" and "genreid" extras, reading a missing id as -1. Every
 * known code redraws that genre's cell, and unknown codes are ignored without touching the message
 * object.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

final class GenreGridMessageHandler extends Handler {

    final GenreGridBrowserActivity activity;

    GenreGridMessageHandler(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            // Art arrived, so the cell is redrawn with no notice.
            case 16426: {
                Intent intent = (Intent) message.obj;
                String genre = intent.getStringExtra("genre");
                Long genreId = intent.getLongExtra("genreid", -1L);
                this.activity.updateGenreArt(genre, genreId);
                break;
            }
            // Art cleared: the cached image for this genre is dropped before the view refresh, so
            // the refresh cannot show the stale entry.
            case 16427: {
                Intent intent = (Intent) message.obj;
                String genre = intent.getStringExtra("genre");
                Long genreId = intent.getLongExtra("genreid", -1L);
                this.activity.getApplication();
                ArtworkCache.removeTrackImage(genreId, genre);
                this.activity.updateGenreArt(genre, genreId);
                this.activity.showGenreArtCleared();
                break;
            }
            // Sent after a picture was set; the toast counts one genre.
            case 16428: {
                Intent intent = (Intent) message.obj;
                String genre = intent.getStringExtra("genre");
                Long genreId = intent.getLongExtra("genreid", -1L);
                this.activity.updateGenreArt(genre, genreId);
                this.activity.showGenreArtSuccess(1);
                break;
            }
            default:
                break;
        }
    }
}

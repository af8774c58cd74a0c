/*
 * Delivers the results of asynchronous artist queries back to the artist-album list.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the artist-album list's finished artist queries to the activity the adapter is attached to.
 */
final class ArtistAlbumQueryHandler extends AsyncQueryHandler {
    final ArtistAlbumAdapter adapter;

    ArtistAlbumQueryHandler(ArtistAlbumAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The activity is read through the adapter when the query completes, so whichever activity
        // the adapter is attached to then gets the cursor; token and cookie are ignored.
        adapter.activity.setArtistCursor(cursor);
    }
}

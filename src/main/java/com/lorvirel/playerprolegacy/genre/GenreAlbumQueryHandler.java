/*
 * Runs the genre-album list's cursor queries off the main thread through the platform's
 * AsyncQueryHandler and passes each finished cursor back to an activity.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the genre-album list's finished genre queries to the activity the adapter is attached to.
 */
final class GenreAlbumQueryHandler extends AsyncQueryHandler {
    final GenreAlbumAdapter adapter;

    GenreAlbumQueryHandler(GenreAlbumAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The activity is read from the adapter when the query completes, not stored here, so it
        // goes to whichever activity the adapter refers to at that moment; token and cookie are
        // ignored.
        adapter.activity.setGenreCursor(cursor);
    }
}

/*
 * Runs the genre-artist list's genre queries through the platform's AsyncQueryHandler and passes
 * each finished cursor to an activity.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the genre-artist list's finished genre queries to the activity the adapter is attached to.
 */
final class GenreArtistQueryHandler extends AsyncQueryHandler {
    final GenreArtistListAdapter adapter;

    GenreArtistQueryHandler(GenreArtistListAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The activity is read from the adapter at completion time, so the cursor reaches
        // whichever activity setActivity last attached; token and cookie are ignored.
        adapter.activity.updateCursor(cursor);
    }
}

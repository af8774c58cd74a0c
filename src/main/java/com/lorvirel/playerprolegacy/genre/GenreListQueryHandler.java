/*
 * Sends each finished genre query to the activity that currently holds the adapter.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the genre list's finished queries to the activity the adapter is attached to.
 */
final class GenreListQueryHandler extends AsyncQueryHandler {
    final GenreCursorAdapter adapter;

    GenreListQueryHandler(GenreCursorAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // adapter.activity is read when the query completes, so after setActivity the cursor goes
        // to the new screen, whatever the token or cookie.
        adapter.activity.bindCursor(cursor);
    }
}

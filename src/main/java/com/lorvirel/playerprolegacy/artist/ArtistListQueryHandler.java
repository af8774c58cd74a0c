/*
 * Delivers the results of asynchronous artist queries back to the artist list.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the artist list's finished queries to the activity the adapter is attached to.
 */
final class ArtistListQueryHandler extends AsyncQueryHandler {
    final ArtistAdapter adapter;

    ArtistListQueryHandler(ArtistAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The activity is looked up through the adapter when the query completes, so a recreated
        // activity attached to the same adapter receives the cursor; token and cookie are ignored.
        adapter.activity.onCursorLoaded(cursor);
    }
}

/*
 * Delivers asynchronous album query results to whichever activity the adapter currently points at,
 * ignoring the token and cookie; repointing the adapter with setActivity redirects later results.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public final class AlbumQueryHandler extends AsyncQueryHandler {
    final AlbumGridAdapter adapter;

    AlbumQueryHandler(AlbumGridAdapter albumGridAdapter, ContentResolver contentResolver) {
        super(contentResolver);
        adapter = albumGridAdapter;
    }

    @Override
    protected final void onQueryComplete(int i, Object obj, Cursor cursor) {
        adapter.activity.onCursorLoaded(cursor);
    }
}

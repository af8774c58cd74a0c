package com.lorvirel.playerprolegacy.album;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * This is used by the adapter to open the albums cursor.
 * Hands the completed query's cursor to the activity.
 */
public final class AlbumAsyncQueryHandler extends AsyncQueryHandler {
    final AlbumListAdapter adapter;

    AlbumAsyncQueryHandler(AlbumListAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // Hands every finished query to the activity, including a null cursor; the token and
        // cookie are ignored.
        adapter.browserActivity.init(cursor);
    }
}

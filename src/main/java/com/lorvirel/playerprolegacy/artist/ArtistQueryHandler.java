/*
 * Forwards each completed query's cursor to the adapter's activity, ignoring token and cookie; the
 * activity is read when the query completes, so setActivity on the adapter redirects pending
 * results.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public final class ArtistQueryHandler extends AsyncQueryHandler {

    final ArtistGridAdapter adapter;

    ArtistQueryHandler(ArtistGridAdapter adapter, ContentResolver contentResolver) {
        super(contentResolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        adapter.activity.onQueryComplete(cursor);
    }

}

/*
 * Completes asynchronous playlist queries: a non-null result first passes through the browser's
 * processQueryResult, then the resulting cursor, null included, goes to updateCursor.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * AsyncQueryHandler to query the playlist table asynchronously
 */
final class PlaylistQueryHandler extends AsyncQueryHandler {

    final PlaylistCursorAdapter adapter;

    PlaylistQueryHandler(PlaylistCursorAdapter playlistCursorAdapter, ContentResolver cr) {
        super(cr);
        this.adapter = playlistCursorAdapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The browser is read from the adapter at completion time, so a setBrowser call made after
        // the query started is honoured.
        PlaylistBrowserActivity cab = adapter.browser;
        if (cursor != null) {
            cursor = cab.processQueryResult(cursor);
        }
        cab.updateCursor(cursor);
    }
}

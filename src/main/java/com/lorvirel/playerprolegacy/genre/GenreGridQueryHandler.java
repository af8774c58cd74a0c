/*
 * Finishes the genre grid's asynchronous queries by handing each resulting cursor, whatever its
 * token or cookie, to onCursorLoaded on the activity the adapter currently points to.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class GenreGridQueryHandler extends AsyncQueryHandler {

    final GenreGridAdapter adapter;

    GenreGridQueryHandler(GenreGridAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        this.adapter.activity.onCursorLoaded(cursor);
    }

}

package com.lorvirel.playerprolegacy.settings;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/* package */
final class MusicFolderQueryHandler extends AsyncQueryHandler {
    final MusicFolderCursorAdapter adapter;

    /**
     * The constructor.
     * @param parent The adapter whose preference receives the queried cursors.
     * @param cr The ContentResolver to query with.
     */
    public MusicFolderQueryHandler(final MusicFolderCursorAdapter parent, final ContentResolver cr) {
        super(cr);
        this.adapter = parent;
    }

    @Override
    protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        // Every completed query goes straight to the preference whatever its token or cookie.
        this.adapter.preference.setFolderCursor(cursor);
    }
}

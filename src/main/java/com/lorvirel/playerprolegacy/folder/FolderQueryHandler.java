package com.lorvirel.playerprolegacy.folder;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Query handler that hands the finished folder query's cursor to the activity.
 */
final class FolderQueryHandler extends AsyncQueryHandler
{
    final FolderBrowserAdapter adapter;

    public FolderQueryHandler(FolderBrowserAdapter folderAdapter, ContentResolver cr)
    {
        super(cr);
        adapter = folderAdapter;
    }

    /**
     * The token and cookie are unused; every completed query's cursor goes straight to the
     * adapter's current activity.
     */
    @Override
    protected final void onQueryComplete(int i, Object obj, Cursor cursor)
    {
        adapter.activity.onFolderQueryComplete(cursor);
    }
}

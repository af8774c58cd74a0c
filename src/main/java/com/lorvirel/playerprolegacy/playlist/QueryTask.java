package com.lorvirel.playerprolegacy.playlist;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

/**
 * Runs SmartPlaylist.query on a background thread and hands the cursor to the callback on the
 * main thread. The cursor may be null; the callback then owns it and has to close it.
 */
final class QueryTask extends AsyncTask {
    final SmartPlaylist playlist;
    final Context context;
    final PlayerProSettings settings;
    final String sourcePath;
    final String sourceFilter;
    final ResultCallback callback;

    QueryTask(SmartPlaylist playlist, Context context, PlayerProSettings settings, String sourcePath, String sourceFilter, ResultCallback callback) {
        super();
        this.playlist = playlist;
        this.context = context;
        this.settings = settings;
        this.sourcePath = sourcePath;
        this.sourceFilter = sourceFilter;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return playlist.query(context, settings, sourcePath, sourceFilter);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Cursor cursor = (Cursor) obj;
        // If no callback is set the cursor goes to no one and is left open.
        if (callback != null) {
            callback.onResult(cursor);
        }
        super.onPostExecute(cursor);
    }
}

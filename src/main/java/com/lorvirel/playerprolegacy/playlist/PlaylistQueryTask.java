/*
 * Exports playlists in the background through PlaylistFile.exportPlaylists and relays its
 * progress. Progress goes from the exporter to ProgressForwarder.onProgress, then reportProgress
 * and publishProgress, and arrives on the UI thread in onProgressUpdate; the exporter's result
 * reaches onPostExecute.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

/**
 * Runs the playlist operation in the background and reports its progress.
 */
public final class PlaylistQueryTask extends AsyncTask {
    private final Context context;
    private String[] names;
    private long[] ids;
    private final ArtworkUpdateListener callback;
    private final boolean singleMode;

    public PlaylistQueryTask(Context context) {
        this(context, null, null, false);
    }

    public PlaylistQueryTask(Context context, final String playlistName, final long playlistId) {
        // Wraps the one name and id into one-element arrays and switches single mode on.
        this(context, new String[] {playlistName}, new long[] {playlistId}, true);
    }

    private PlaylistQueryTask(Context context, String[] playlistNames, long[] playlistIds, boolean single) {
        this.context = context;
        this.names = playlistNames;
        this.ids = playlistIds;
        this.callback = null;
        this.singleMode = single;
    }

    // Lets the progress listener publish progress from outside the task.
    final void reportProgress(Integer[] progress) {
        // publishProgress is protected, so this wrapper is what lets ProgressForwarder push values
        // into the task.
        publishProgress(progress);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return PlaylistFile.exportPlaylists(context, names, ids, singleMode, new ProgressForwarder(this));
    }

    @Override
    protected final void onPostExecute(Object playlistCount) {
        // The exporter's return value has to be an Integer, or this cast throws.
        Integer count = (Integer) playlistCount;
        if (callback != null) {
            callback.onComplete(count);
        }
        super.onPostExecute(count);
    }

    @Override
    protected final void onProgressUpdate(Object[] progress) {
        // Holds because reportProgress only ever publishes Integer arrays.
        Integer[] progressInt = (Integer[]) progress;
        if (callback != null) {
            callback.onProgress(progressInt);
        }
        super.onProgressUpdate(progressInt);
    }
}

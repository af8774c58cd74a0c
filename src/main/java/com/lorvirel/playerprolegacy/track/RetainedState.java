/*
 * An immutable snapshot built in a single constructor call. The results, the bitmap and the three
 * callbacks are held by reference, so the next instance gets the very same objects.
 */
package com.lorvirel.playerprolegacy.track;

import android.graphics.Bitmap;

import com.lorvirel.playerprolegacy.SearchResult;

/** What SearchLyricsActivity hands to its next instance on a configuration change. */
final class RetainedState {
    public final SearchResult results;
    public final Bitmap artwork;
    public final LyricsResultCallback searchTask;
    public final SaveResultCallback saveTask;
    public final TrackBackCallback artworkTask;

    RetainedState(SearchResult results, Bitmap artwork, LyricsResultCallback searchTask,
            SaveResultCallback saveTask, TrackBackCallback artworkTask) {
        this.results = results;
        this.artwork = artwork;
        this.searchTask = searchTask;
        this.saveTask = saveTask;
        this.artworkTask = artworkTask;
    }
}

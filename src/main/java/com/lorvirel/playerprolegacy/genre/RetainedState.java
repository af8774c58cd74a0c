/*
 * Carries the genre art picker's adapter, search results and three running tasks from one activity
 * instance to the next.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.SearchResult;

/**
 * What the genre art picker hands to its next instance across a configuration change.
 */
final class RetainedState {
    public ArtGridAdapter adapter;
    public SearchResult results;
    public ArtDownloadCallback downloadTask;
    public ArtSaveCallback saveTask;
    public ArtFetchCallback fetchTask;

    /**
     * Any of the fields can be null when no such task or result exists, and the receiving instance
     * takes them over as they are.
     */
    RetainedState(ArtGridAdapter adapter, SearchResult results, ArtDownloadCallback downloadTask,
            ArtSaveCallback saveTask, ArtFetchCallback fetchTask) {
        this.adapter = adapter;
        this.results = results;
        this.downloadTask = downloadTask;
        this.saveTask = saveTask;
        this.fetchTask = fetchTask;
    }
}

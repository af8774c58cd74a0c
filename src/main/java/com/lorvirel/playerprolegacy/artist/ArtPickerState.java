/*
 * Carries the artist art picker's adapter, search result and three task callbacks as one object.
 * The fields are public and can be read or replaced one at a time by whoever receives it.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.SearchResult;

/**
 * What the artist art picker hands to its next instance across a configuration change.
 */
final class ArtPickerState {
    public ArtistArtAdapter adapter;
    public SearchResult result;
    public ArtPickerListCallback downloadTask;
    public ArtPickerSaveCallback saveTask;
    public ArtPickerProcessCallback loadTask;

    ArtPickerState(ArtistArtAdapter adapter, SearchResult result, ArtPickerListCallback downloadTask,
            ArtPickerSaveCallback saveTask, ArtPickerProcessCallback loadTask) {
        this.adapter = adapter;
        this.result = result;
        this.downloadTask = downloadTask;
        this.saveTask = saveTask;
        this.loadTask = loadTask;
    }
}

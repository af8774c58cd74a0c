/*
 * Bundles the album art picker's adapter, search result and three task listeners into one object
 * so they travel together. The fields are public and mutable, so the receiving instance can take,
 * replace or clear each one on its own.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.SearchResult;

/**
 * What the album art picker hands to its next instance across a configuration change: the
 * adapter, the search result and the callbacks of the tasks still running.
 */
final class RetainedState {
	public ArtPickerGridAdapter adapter;
	public SearchResult artCollection;
	public ArtPickerResultListener downloadTask;
	public ArtPickerToggleListener saveTask;
	public ArtPickerFlagListener searchTask;

	RetainedState(ArtPickerGridAdapter adapter, SearchResult artCollection, ArtPickerResultListener downloadTask,
			ArtPickerToggleListener saveTask, ArtPickerFlagListener searchTask) {
		this.adapter = adapter;
		this.artCollection = artCollection;
		this.downloadTask = downloadTask;
		this.saveTask = saveTask;
		this.searchTask = searchTask;
	}
}

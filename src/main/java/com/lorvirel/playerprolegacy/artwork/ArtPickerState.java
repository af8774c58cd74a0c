/*
 * Bundles the picker's adapter, last artist-art search result and both result callbacks into one
 * object so they can be carried over and reattached as a unit.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.SearchResult;

/**
 * Holds the art picker's adapter, search result and callbacks together.
 */
final class ArtPickerState {
	public ArtPickerAdapter adapter;
    public SearchResult artistArt;
    public ArtistArtResultHandler artistHandler;
    public BooleanResultHandler saveHandler;
	
	/**
	 * Each field is public and stored as passed, with no null checks.
	 */
	public ArtPickerState(final ArtPickerAdapter adapter,
                          final SearchResult artistArt,
                          final ArtistArtResultHandler artistHandler,
                          final BooleanResultHandler saveHandler) {
		super();
		this.adapter = adapter;
	    this.artistArt = artistArt;
	    this.artistHandler = artistHandler;
	    this.saveHandler = saveHandler;
	}
}

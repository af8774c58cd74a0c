/*
 * Forwards a search result to the picker activity's onArtworkFetched, or drops it when no activity
 * is attached.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

/**
 * Passes artist art search results back to the activity, if one is attached.
 */
final class ArtistArtResultHandler implements ResultCallback {
	private ArtPickerActivity activity;
	
	public ArtistArtResultHandler(final ArtPickerActivity activity) {
		super();
		this.activity = activity;
	}
    
	/**
	 * Passing null detaches, so results arriving later are ignored.
	 */
	public final void setActivity(final ArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(final Object result) {
		final SearchResult artistArt = (SearchResult)result;
		if (this.activity != null)
		{
			ArtPickerActivity.onArtworkFetched(this.activity, artistArt);
		}
	}
}

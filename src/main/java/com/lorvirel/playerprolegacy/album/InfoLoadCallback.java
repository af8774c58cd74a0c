/*
 * Carries the album info result back to whichever AlbumGetInfoActivity is attached. setActivity
 * switches it to a new instance after recreation, and null detaches it.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;

final class InfoLoadCallback implements ResultCallback {
	private AlbumGetInfoActivity activity;
	
	public InfoLoadCallback(AlbumGetInfoActivity activity) {
		this.activity = activity;
	}
	
	public final void setActivity(AlbumGetInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Object result) {
		ArtworkInfo info = (ArtworkInfo) result;
		// With no activity attached the result is dropped. Otherwise the pending marker is cleared
		// first, so a later recreation restores content instead of waiting.
		if (activity != null) {
			activity.state.loadCallback = null;
			activity.showAlbumInfo(info);
		}
	}
}

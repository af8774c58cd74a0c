/*
 * Receives the main-art download result for the album info screen. It fills the art views and the
 * retained state, then ends the progress display and reveals the content.
 */
package com.lorvirel.playerprolegacy.album;

import android.graphics.Bitmap;
import android.view.View;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.ArtworkResult;

final class ArtworkLoadCallback implements ResultCallback {
	final AlbumGetInfoActivity activity;

	ArtworkLoadCallback(AlbumGetInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(final Object result) {
		ArtworkResult art = (ArtworkResult) result;
		Bitmap bitmap;
		// On success the stored album art fills the smaller alternate view. On a null result the
		// stored art becomes the main art at main size instead.
		if (art != null) {
			activity.artView.setImageBitmap(art.bitmap);
			activity.state.mainArt = art.bitmap;
			bitmap = activity.loadAlbumArt(activity.altArtSize, activity.altArtSize);
			activity.altArtView.setImageBitmap(bitmap);
			activity.state.altArt = bitmap;
		} else {
			bitmap = activity.loadAlbumArt(activity.mainArtSize, activity.mainArtSize);
			activity.artView.setImageBitmap(bitmap);
			activity.state.mainArt = bitmap;
		}
		activity.showArt();
		activity.dismissProgress();
		activity.infoScroll.setVisibility(View.VISIBLE);
	}
}

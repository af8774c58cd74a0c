/*
 * Re-runs the grid browser's album query through the adapter's query handler for any message, and
 * does nothing while no adapter exists.
 */
package com.lorvirel.playerprolegacy.album;

import android.os.Handler;
import android.os.Message;

final class ArtRefreshHandler extends Handler {
	final AlbumGridBrowserActivity activity;

	ArtRefreshHandler(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (activity.albumAdapter != null) {
			AlbumGridBrowserActivity.queryAlbums(activity, activity.albumAdapter.getQueryHandler(), null);
		}
	}
}

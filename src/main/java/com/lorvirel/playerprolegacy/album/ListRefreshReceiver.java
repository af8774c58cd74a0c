/*
 * Refreshes the album grid's views and the now-playing bar on each broadcast, and recomputes the
 * nothing-playing flag.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * List refresh receiver class.
 */
final class ListRefreshReceiver extends BroadcastReceiver {
	final AlbumGridBrowserActivity activity;

	ListRefreshReceiver(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// Always update unless initial sticky broadcast
		if (intent == null || !isInitialStickyBroadcast()) {
			activity.albumGrid.invalidateViews();
			MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);
			// A negative current audio id counts as nothing playing.
			activity.nothingPlaying = MusicUtils.getCurrentAudioId() < 0;
		}
	}
}

/*
 * Reacts to media broadcasts by resetting the spinner state and scheduling an album requery
 * through the refresh handler.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

/**
 * The media unmount receiver.
 */
final class MediaUnmountReceiver extends BroadcastReceiver {
	final AlbumGridBrowserActivity activity;

	MediaUnmountReceiver(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		MusicUtils.setSpinnerState(activity);
		activity.refreshHandler.sendEmptyMessage(0);
		// Only the unmount action also empties both artwork caches; other actions just refresh the
		// list.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clear();
		}
	}
}

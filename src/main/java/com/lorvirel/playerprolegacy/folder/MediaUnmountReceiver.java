/*
 * Responds to storage mount broadcasts by updating the spinner state and queueing a folder redraw
 * on the refresh handler. An unmount additionally empties both artwork caches.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

/**
 * Receiver for storage mount state changes
 */
final class MediaUnmountReceiver extends BroadcastReceiver {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>MediaUnmountReceiver</code>
	 */
	MediaUnmountReceiver(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MusicUtils.setSpinnerState(activity);

		// Sending a message defers the redraw to the handler's queue instead of doing it inside
		// onReceive.
		activity.refreshHandler.sendEmptyMessage(0);

		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			// Clear the artwork caches when storage is unmounted.
			ArtworkCache.clearAllCaches();
			ArtworkHelper2.clear();
		}
	}
}

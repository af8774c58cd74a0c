package com.lorvirel.playerprolegacy.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Refreshes the folder list when a broadcast arrives.
 */
final class ExternalChangeReceiver extends BroadcastReceiver {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>ExternalChangeReceiver</code>
	 */
	ExternalChangeReceiver(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Skip the initial sticky broadcast delivered on registration.
		if (intent == null || !isInitialStickyBroadcast()) {
			// A null intent counts as a real change, so a direct call still refreshes.
			activity.listView.invalidateViews();
			MusicUtils.updateNowPlaying(activity, activity.sortOrder);
			// A negative storage id marks storage as unavailable.
			activity.storageUnavailable = MusicUtils.getCurrentAudioId() < 0;
		}
	}
}

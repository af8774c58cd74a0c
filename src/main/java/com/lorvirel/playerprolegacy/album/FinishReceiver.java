/*
 * Finishes the album grid browser on any broadcast it receives, ignoring the intent's action and
 * extras.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
	final AlbumGridBrowserActivity activity;

	FinishReceiver(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.finish();
	}
}

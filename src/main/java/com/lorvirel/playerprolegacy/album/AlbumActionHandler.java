/*
 * Handles album-change messages posted to the grid browser. Each message carries an Intent whose
 * "albumid" extra names the album, and the id is -1 when the extra is missing. Every code first
 * removes that album from the list.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

final class AlbumActionHandler extends Handler {
	final AlbumGridBrowserActivity activity;

	AlbumActionHandler(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

	@Override
	public final void handleMessage(final Message msg) {
		Long key;
		switch (msg.what) {
		case 15526:
			key = ((Intent) msg.obj).getLongExtra("albumid", -1);
			activity.removeFromList(key);
			break;
		case 15528:
			key = ((Intent) msg.obj).getLongExtra("albumid", -1);
			activity.removeFromList(key);
			// Code 15528 then restarts loading with argument 1.
			activity.startLoad(1);
			break;
		case 15527:
			key = ((Intent) msg.obj).getLongExtra("albumid", -1);
			// Code 15527 evicts the album's cached image before removing it, then reloads the
			// result.
			ArtworkCache.removeCachedImage(activity.getApplication(), key);
			activity.removeFromList(key);
			activity.loadResult();
			break;
		}
	}
}

/*
 * Runs album art updates on the handler's thread. Each message carries a broadcast intent whose
 * albumid extra, or -1 if absent, names the album. The message code decides how much is redrawn.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkCache;

/**
 * Handler for updated album art
 */
final class AlbumArtMessageHandler extends Handler {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>AlbumArtMessageHandler</code>
	 */
	AlbumArtMessageHandler(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		Long id = intent.getLongExtra("albumid", -1);
		switch (msg.what) {
			// 11117 first drops the cached image so that a stale bitmap is not reused, then also
			// refreshes the folder art.
			case 11117:
				ArtworkCache.removeCachedImage(activity.getApplication(), id);
				activity.updateAlbumArt(id);
				activity.refreshFolderArt();
				break;

			case 11116:
				activity.updateAlbumArt(id);
				break;

			// 11118 also refreshes the adapter with a size of 1; unlisted codes are ignored.
			case 11118:
				activity.updateAlbumArt(id);
				activity.refreshAdapter(1);
				break;
		}
	}
}

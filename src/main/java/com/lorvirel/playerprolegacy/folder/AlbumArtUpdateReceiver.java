/*
 * Passes ALBUM_ART_UPDATE broadcasts to the activity's album art handler as message 11116, with
 * the intent attached. This moves the redraw onto the handler's thread; other actions are ignored.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Forwards album art update broadcasts to the album art handler.
 */
final class AlbumArtUpdateReceiver extends BroadcastReceiver {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>AlbumArtUpdateReceiver</code>
	 */
	AlbumArtUpdateReceiver(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("ALBUM_ART_UPDATE".equals(intent.getAction())) {
			Message msg = activity.albumArtHandler.obtainMessage(11116);
			// The handler reads the albumid extra from this attached intent.
			msg.obj = intent;
			activity.albumArtHandler.sendMessage(msg);
		}
	}
}

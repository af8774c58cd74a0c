package com.lorvirel.playerprolegacy.folder;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for refreshing the interface.
 */
final class RefreshHandler extends Handler {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>RefreshHandler</code>
	 */
	RefreshHandler(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// No query yet means nothing to draw; the filter is cleared here.
		if (activity.adapter != null) {
			// Draw the results
			activity.updateFolder(activity.adapter.getCursor(), activity.currentPath, null);
		}
	}
}

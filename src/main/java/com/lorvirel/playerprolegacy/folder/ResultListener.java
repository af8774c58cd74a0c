/*
 * Redraws the folder view from the adapter's cursor, the current path and the adapter's last query
 * when a result arrives. The result value is ignored, and nothing is drawn while the adapter is
 * null.
 */
package com.lorvirel.playerprolegacy.folder;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ResultListener implements ResultCallback {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>ResultListener</code>
	 */
	ResultListener(FolderBrowserActivity folderBrowserActivity) {
		this.activity = folderBrowserActivity;
	}

	@Override
	public final void onResult(Object result) {
		if (activity.adapter != null) {
			// Draw the results
			activity.updateFolder(activity.adapter.getCursor(), activity.currentPath,
					activity.adapter.lastQuery);
		}
	}
}

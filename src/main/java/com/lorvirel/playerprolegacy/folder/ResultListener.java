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
		// Redraws with the query's own filter kept, unlike the refresh handler.
		if (activity.queryHandler != null) {
			// Draw the results
			activity.updateFolder(activity.queryHandler.getCursor(), activity.currentPath,
					activity.queryHandler.filterArg);
		}
	}
}

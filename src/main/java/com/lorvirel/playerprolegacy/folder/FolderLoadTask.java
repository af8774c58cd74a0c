/*
 * Handles a background folder load. A positive result count refreshes the adapter with that size;
 * zero or less falls back to refreshStorage.
 */
package com.lorvirel.playerprolegacy.folder;

import com.lorvirel.playerprolegacy.BackgroundTask;

final class FolderLoadTask extends BackgroundTask {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>FolderLoadTask</code>
	 */
	public FolderLoadTask(FolderBrowserActivity activity, String name, Long id) {
		super(name, id);
		this.activity = activity;
	}

	@Override
	public final void onComplete(Object result) {
		Integer size = (Integer) result;
		if (size > 0) {
			activity.refreshAdapter(size);
		} else {
			activity.refreshStorage();
		}
	}

	@Override
	public final void onProgress(Object[] updatedNames) {
		// Each progress name is matched against the inherited names array, and each match redraws
		// the art for the id at the same index in ids.
		for (int i = 0; i < updatedNames.length; i++) {
			for (int j = 0; j < names.length; j++) {
				if (names[j].equals(updatedNames[i])) {
					activity.updateAlbumArt(ids[j]);
				}
			}
		}
	}
}

/*
 * Passes a list item click to the activity's handleItemClick with the position; the adapter row id
 * is not used.
 */
package com.lorvirel.playerprolegacy.folder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Music list item click listener
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

	final FolderBrowserActivity activity;

	/**
	 * Constructor of <code>ItemClickListener</code>
	 */
	ItemClickListener(FolderBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The parent is cast, so this listener must be attached to a ListView.
		activity.handleItemClick((ListView) parent, position);
	}
}

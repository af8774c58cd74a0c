/*
 * Forwards each child click from an ExpandableListView to the activity's onChildClick with only
 * the group position, child position and row id, and returns the activity's answer as the handled
 * flag.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;
import android.widget.ExpandableListView;

final class GenreAlbumChildClickListener implements
		ExpandableListView.OnChildClickListener {
	final GenreAlbumBrowserActivity activity;

	GenreAlbumChildClickListener(GenreAlbumBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return activity.onChildClick(groupPosition, childPosition, id);
	}
}

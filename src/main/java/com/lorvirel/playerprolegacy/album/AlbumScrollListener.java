/*
 * Tells the grid's art loader which position to favour as the user scrolls.
 */
package com.lorvirel.playerprolegacy.album;

import android.widget.AbsListView;

final class AlbumScrollListener implements AbsListView.OnScrollListener {
	final AlbumGridBrowserActivity activity;

	AlbumScrollListener(final AlbumGridBrowserActivity parent) {
		activity = parent;
	}

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Only react once the first visible item has moved by more than two positions
        if(activity.artLoader != null && Math.abs(firstVisibleItem-activity.lastScrollPosition) > 2) {
        	activity.lastScrollPosition=firstVisibleItem;
        	// The loader is pointed at the middle of the visible range. For example, last position
        	// 10, first visible 13 and 8 visible items give 13+4=17.
        	activity.artLoader.setPosition(firstVisibleItem+(visibleItemCount/2));
        }
    }

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}

/*
 * Steers the artist grid's art preloader toward the cells in view, throttled by the last
 * first-visible position stored in the activity.
 */
package com.lorvirel.playerprolegacy.artist;

import android.widget.AbsListView;

/**
 * Points the artist picture prefetcher at the middle of what the grid shows, once the grid has
 * moved by more than two cells.
 */
final class ArtistGridScrollListener implements AbsListView.OnScrollListener {
    final ArtistGridBrowserActivity activity;

    ArtistGridScrollListener(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with the stored position at 10, moving to 12 does nothing, while 13 stores 13
        // and, with 8 cells visible, requests position 17.
        if (activity.artPreloader != null && Math.abs(firstVisibleItem - activity.scrollState) > 2) {
            activity.scrollState = firstVisibleItem;
            activity.artPreloader.requestPosition(firstVisibleItem + visibleItemCount / 2);
        }
    }

    /**
     * Only scroll positions matter here; state changes are ignored.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

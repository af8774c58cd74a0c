/*
 * Button handler that moves the activity's lyrics results to the previous page and redraws only
 * when the move succeeds.
 */
package com.lorvirel.playerprolegacy.track;

import android.view.View;

/**
 * The click listener for the button
 */
final class PreviousPageClickListener implements View.OnClickListener {

    final SearchLyricsActivity activity;

    PreviousPageClickListener(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When there is no result set or the move fails, the page is neither redrawn nor changed.
        if (activity.lyricsResults != null && activity.lyricsResults.moveToPrevious()) {
            SearchLyricsActivity.onPageSelected(activity);
        }
    }
}

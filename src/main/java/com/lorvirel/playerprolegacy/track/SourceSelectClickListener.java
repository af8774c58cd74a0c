/*
 * Click handler for source buttons, where each clicked view's tag holds the page index to show.
 */
package com.lorvirel.playerprolegacy.track;

import android.view.View;

/**
 * The click listener for the button
 */
final class SourceSelectClickListener implements View.OnClickListener {

    final SearchLyricsActivity activity;

    SourceSelectClickListener(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be an Integer, because unboxing a null tag throws NullPointerException.
        int index = (Integer) view.getTag();
        // Clicking the page already shown does nothing, and a setPage that returns false leaves
        // the display unchanged.
        if (activity.lyricsResults != null && activity.lyricsResults.getCurrentPage() != index) {
            if (activity.lyricsResults.setPage(index)) {
                SearchLyricsActivity.onPageSelected(activity);
            }
        }
    }
}

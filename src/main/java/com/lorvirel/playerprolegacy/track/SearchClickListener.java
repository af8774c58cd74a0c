/*
 * Search button handler. It hides the keyboard, reads the activity's search field and runs a
 * lyrics search with that text.
 */
package com.lorvirel.playerprolegacy.track;

import android.view.View;

/**
 * The click listener for the button
 */
final class SearchClickListener implements View.OnClickListener {

    final SearchLyricsActivity activity;

    SearchClickListener(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SearchLyricsActivity.hideKeyboard(activity);
        // The text is passed exactly as typed, including when it is empty.
        String query = activity.searchText.getText().toString();
        SearchLyricsActivity.searchLyrics(activity, query);
    }
}

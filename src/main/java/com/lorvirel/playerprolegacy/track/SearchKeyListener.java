/*
 * Key listener for the search field that runs the same search as the search button when Enter is
 * pressed.
 */
package com.lorvirel.playerprolegacy.track;

import android.view.KeyEvent;
import android.view.View;

/**
 * The View Key listener for research
 */
final class SearchKeyListener implements View.OnKeyListener {

    final SearchLyricsActivity activity;

    SearchKeyListener(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down event is acted on, so one Enter press starts one search and does not
        // start another on key-up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    SearchLyricsActivity.hideKeyboard(activity);
                    String query = activity.searchText.getText().toString();
                    SearchLyricsActivity.searchLyrics(activity, query);
                    return true;
            }
        }
        // Returning false for other keys, and for Enter's key-up, leaves those events to the view,
        // so normal typing still works.
        return false;
    }
}

/*
 * Starts a genre art search when Enter is pressed in the picker's search field.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts a new genre art search when Enter is pressed in the search field.
 */
final class SearchKeyListener implements View.OnKeyListener {
    final GenreArtPickerActivity activity;

    SearchKeyListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled. Every other key, and Enter's key-up, returns
        // false and keeps its normal behaviour.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = activity.searchText.getText().toString();
            // Empty text starts nothing.
            if (text.length() > 0) {
                GenreArtPickerActivity.hideKeyboard(activity);
                activity.startDownload(text);
            }
            // The Enter press is consumed even when the field is empty.
            return true;
        }
        return false;
    }
}

/*
 * Key listener that turns the Enter key's down event in the search field into a search on the
 * field's text.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts a new artist picture search when Enter is pressed in the search field.
 */
final class SearchKeyListener implements View.OnKeyListener {
    final ArtistArtPickerActivity activity;

    SearchKeyListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = activity.searchText.getText().toString();
            // Empty text starts no search and leaves the keyboard up.
            if (text.length() > 0) {
                activity.hideKeyboard();
                activity.startDownload(text);
            }
            // Enter's down event is consumed even with empty text; every other event passes on to
            // default handling.
            return true;
        }
        return false;
    }
}

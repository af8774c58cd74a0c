/*
 * Button counterpart of the Enter-key listener: it reads the search field and, if the field holds
 * text, hides the keyboard and then starts the download.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.View;

/**
 * Starts a new artist picture search with the text of the search field.
 */
final class SearchSubmitListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    SearchSubmitListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String text = activity.searchText.getText().toString();
        // An empty field does nothing.
        if (text.length() > 0) {
            activity.hideKeyboard();
            activity.startDownload(text);
        }
    }
}

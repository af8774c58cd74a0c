/*
 * Starts a genre art search with the search field's text when the submit button is tapped.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;

/**
 * Starts a new genre art search with the text of the search field.
 */
final class SubmitClickListener implements View.OnClickListener {
    final GenreArtPickerActivity activity;

    SubmitClickListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String text = activity.searchText.getText().toString();
        // Empty text starts nothing. Otherwise the keyboard is hidden before the search starts.
        if (text.length() > 0) {
            GenreArtPickerActivity.hideKeyboard(activity);
            activity.startDownload(text);
        }
    }
}

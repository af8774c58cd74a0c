/*
 * Starts an art search with the search box's text, hiding the keyboard first; an empty box makes
 * the click do nothing.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final AlbumArtPickerActivity activity;

    SearchClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String text = activity.searchText.getText().toString();
        if (text != null && text.length() > 0) {
            AlbumArtPickerActivity.hideKeyboard(activity);
            AlbumArtPickerActivity.searchArt(activity, text);
        }
    }
}

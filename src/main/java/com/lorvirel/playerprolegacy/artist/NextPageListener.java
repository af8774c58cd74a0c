/*
 * Click listener that advances the activity's result one page and reloads; nothing happens without
 * a result or when moveToNext returns false.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.View;

/**
 * Goes forward one page of search results.
 */
final class NextPageListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    NextPageListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.result != null && activity.result.moveToNext()) {
            activity.loadPage();
        }
    }
}

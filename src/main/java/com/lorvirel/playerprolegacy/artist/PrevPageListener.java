/*
 * The counterpart of the next-page listener: it moves the result back one page and reloads, doing
 * nothing without a result or when moveToPrevious returns false.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.View;

/**
 * Goes back one page of search results.
 */
final class PrevPageListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    PrevPageListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.result != null && activity.result.moveToPrevious()) {
            activity.loadPage();
        }
    }
}

/*
 * Steps the genre art picker back one page and fetches it.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;

/**
 * Goes back one page of genre art.
 */
final class PrevClickListener implements View.OnClickListener {
    final GenreArtPickerActivity activity;

    PrevClickListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens without results or when moveToPrevious fails, for example on the first
        // page.
        if (activity.artResults != null && activity.artResults.moveToPrevious()) {
            GenreArtPickerActivity.fetchNextPage(activity);
        }
    }
}

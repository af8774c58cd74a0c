/*
 * Steps the genre art picker forward one page and fetches it.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;

/**
 * Goes forward one page of genre art.
 */
final class NextClickListener implements View.OnClickListener {
    final GenreArtPickerActivity activity;

    NextClickListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens without results or when moveToNext fails, for example on the last page.
        if (activity.artResults != null && activity.artResults.moveToNext()) {
            GenreArtPickerActivity.fetchNextPage(activity);
        }
    }
}

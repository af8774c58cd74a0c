/*
 * Jumps the genre art picker to the page number stored as an Integer in the tapped button's tag.
 */
package com.lorvirel.playerprolegacy.genre;

import android.view.View;

/**
 * Goes to the page of genre art whose number the tapped button holds in its tag.
 */
final class PageClickListener implements View.OnClickListener {
    final GenreArtPickerActivity activity;

    PageClickListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The tag must hold an Integer; unboxing fails otherwise.
        int page = (Integer) view.getTag();
        // Tapping the current page, or a page that setPage refuses, fetches nothing.
        if (activity.artResults != null && activity.artResults.getCurrentPage() != page
                && activity.artResults.setPage(page)) {
            GenreArtPickerActivity.fetchNextPage(activity);
        }
    }
}

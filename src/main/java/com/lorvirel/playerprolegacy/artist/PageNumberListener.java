/*
 * Click listener shared by the numbered page buttons; each button carries its page number as an
 * Integer tag.
 */
package com.lorvirel.playerprolegacy.artist;

import android.view.View;

/**
 * Goes to the page whose number the tapped button holds in its tag.
 */
final class PageNumberListener implements View.OnClickListener {
    final ArtistArtPickerActivity activity;

    PageNumberListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int page = (Integer) view.getTag();
        // Reloads only if a result exists, the page is new and setPage accepts it; tapping the
        // current page's button does nothing.
        if (activity.result != null && activity.result.getCurrentPage() != page && activity.result.setPage(page)) {
            activity.loadPage();
        }
    }
}

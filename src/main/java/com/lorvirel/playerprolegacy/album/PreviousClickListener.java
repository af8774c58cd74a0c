/*
 * Steps the art collection back one page and loads it; with no collection, or when moveToPrevious
 * fails, the click does nothing.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
    final AlbumArtPickerActivity activity;

    PreviousClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.artCollection != null && activity.artCollection.moveToPrevious()) {
            AlbumArtPickerActivity.loadPage(activity);
        }
    }
}

/*
 * Advances the art collection one page and loads it; with no collection, or when moveToNext fails,
 * the click does nothing.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    final AlbumArtPickerActivity activity;

    NextClickListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.artCollection != null && activity.artCollection.moveToNext()) {
            AlbumArtPickerActivity.loadPage(activity);
        }
    }
}

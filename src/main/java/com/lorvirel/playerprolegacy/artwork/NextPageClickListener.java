/*
 * Moves the picker's pager forward one page and refreshes the page buttons only when the move
 * succeeds; it does nothing while no pager is set.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {

    NextPageClickListener(ArtPickerActivity artPickerActivity) {
        activity = artPickerActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.pager != null && activity.pager.moveToNext()) {
            activity.updatePageButtons();
        }
    }

    final ArtPickerActivity activity;
}

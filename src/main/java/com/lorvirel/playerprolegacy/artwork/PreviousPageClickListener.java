/*
 * Moves the picker's pager back one page and refreshes the page buttons only when the move
 * succeeds; it does nothing while no pager is set.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.view.View;

final class PreviousPageClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (activity.pager != null && activity.pager.moveToPrevious()) {
            activity.updatePageButtons();
        }
    }

    final ArtPickerActivity activity;

    PreviousPageClickListener(ArtPickerActivity artPickerActivity) {
        activity = artPickerActivity;
    }
}

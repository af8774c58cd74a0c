package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * Forwards the click to the activity's previous-track handling.
 */
final class PreviousClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    PreviousClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onPreviousClicked();
    }
}

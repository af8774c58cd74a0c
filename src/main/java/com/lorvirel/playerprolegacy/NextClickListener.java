package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * Forwards the click to onNextClicked.
 */
final class NextClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NextClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onNextClicked();
    }
}

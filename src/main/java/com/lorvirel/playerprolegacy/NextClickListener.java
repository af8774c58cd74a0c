/*
 * Click handler that calls the activity's togglePlayPause on every click, whatever view was
 * clicked, and keeps no state of its own.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * The play/pause button: toggles playback.
 */
final class NextClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NextClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.togglePlayPause();
    }
}

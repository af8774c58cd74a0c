package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * The shuffle button: turns shuffle on or off.
 */
final class PreviousClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    PreviousClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleShuffle();
    }
}

/*
 * Click handler that calls the activity's cycleRepeatMode on every click, whatever view was
 * clicked, and keeps no state of its own.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * The repeat button: cycles the repeat mode.
 */
final class ControlClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    ControlClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cycleRepeatMode();
    }
}

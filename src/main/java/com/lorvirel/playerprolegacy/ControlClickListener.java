package com.lorvirel.playerprolegacy;

import android.view.View;

/**
 * Forwards the click to access$4700 on the activity.
 */
final class ControlClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    ControlClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MediaPlaybackActivity.access$4700(activity);
    }
}

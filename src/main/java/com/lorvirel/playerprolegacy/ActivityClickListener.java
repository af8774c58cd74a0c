/*
 * Forwards each click to the held MediaPlaybackActivity's openEqualizer method; the clicked view
 * itself is not examined.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;

/** The effects button: opens the equalizer. */
final class ActivityClickListener implements View.OnClickListener {

    final MediaPlaybackActivity activity;

    ActivityClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openEqualizer();
    }
}

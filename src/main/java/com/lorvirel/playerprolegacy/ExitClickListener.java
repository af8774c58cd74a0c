/*
 * Handles the exit button by calling the activity's finishOrReturnToBrowser, holding only the
 * activity it was given.
 */
package com.lorvirel.playerprolegacy;

import android.view.View;

/** The exit button: leaves the player, through the browser when the player was opened from elsewhere. */
final class ExitClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    ExitClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finishOrReturnToBrowser();
    }
}

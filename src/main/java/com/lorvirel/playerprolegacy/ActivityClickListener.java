package com.lorvirel.playerprolegacy;

import android.view.View;

/** Refreshes the artwork of the activity on click. */
final class ActivityClickListener implements View.OnClickListener {

    final MediaPlaybackActivity activity;

    ActivityClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any click on the view reloads the artwork.
        activity.refreshArtwork();
    }
}

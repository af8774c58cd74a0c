/*
 * Handler that, for any message whatever its what code, re-runs the activity's artist query
 * through the adapter's query handler, skipping it while no adapter exists.
 */
package com.lorvirel.playerprolegacy.artist;

import android.os.Handler;
import android.os.Message;

final class ArtistGridRefreshHandler extends Handler {

    final ArtistGridBrowserActivity activity;

    ArtistGridRefreshHandler(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (activity.adapter != null) {
            activity.queryArtists(activity.adapter.getQueryHandler(), null);
        }
    }

}

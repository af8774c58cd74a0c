/*
 * A Handler whose every message, whatever its what or payload, reruns the artist query on the
 * adapter's query handler.
 */
package com.lorvirel.playerprolegacy.artist;

import android.os.Handler;
import android.os.Message;

/**
 * Queries the artists again on any message, once the adapter exists (after a failed query and
 * when the media library changes).
 */
final class DelayedCloseHandler extends Handler {
    final ArtistBrowserActivity activity;

    DelayedCloseHandler(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // With no adapter yet, or none left, the message is dropped.
        if (activity.adapter != null) {
            activity.queryArtists(activity.adapter.getQueryHandler(), null);
        }
    }
}

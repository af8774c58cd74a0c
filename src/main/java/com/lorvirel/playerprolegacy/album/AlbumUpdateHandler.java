package com.lorvirel.playerprolegacy.album;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that re-runs the album query through the adapter's query handler.
 */
final class AlbumUpdateHandler extends Handler {
    final AlbumBrowserActivity activity;

    AlbumUpdateHandler(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages arriving before the adapter exists are dropped instead of queued.
        if (activity.adapter != null) {
            // A null filter re-runs the unfiltered album query through the adapter's async
            // handler.
            AlbumBrowserActivity.queryAlbums(activity, activity.adapter.getQueryHandler(), null);
        }
    }
}

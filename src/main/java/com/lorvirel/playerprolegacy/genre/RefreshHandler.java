/*
 * Re-queries the genre list through the adapter's query handler on any message, once the adapter
 * exists.
 */
package com.lorvirel.playerprolegacy.genre;

import android.os.Handler;
import android.os.Message;

/**
 * Queries the genres again on any message, once the adapter exists.
 */
final class RefreshHandler extends Handler {
    final GenreBrowserActivity activity;

    RefreshHandler(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // Messages that arrive before the adapter exists, or after it has been cleared, are
        // dropped.
        if (activity.adapter != null) {
            // A null filter asks for every genre, and the result comes back through the adapter's
            // handler.
            activity.queryGenres(activity.adapter.getQueryHandler(), null);
        }
    }
}

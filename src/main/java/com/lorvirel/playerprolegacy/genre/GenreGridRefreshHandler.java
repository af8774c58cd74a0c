/*
 * Restarts the genre grid's unfiltered query through the adapter's async query handler on any
 * message; until the activity has a genreAdapter, a message does nothing.
 */
package com.lorvirel.playerprolegacy.genre;

import android.os.Handler;
import android.os.Message;

final class GenreGridRefreshHandler extends Handler {

    final GenreGridBrowserActivity activity;

    GenreGridRefreshHandler(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if(this.activity.genreAdapter != null) {
            this.activity.queryGenres(this.activity.genreAdapter.getQueryHandler(), (String)null);
        }

    }

}

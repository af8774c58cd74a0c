/*
 * Restarts the genre query with no filter through the adapter's async query handler on any
 * message, whatever its code. Until the activity has an adapter, a message does nothing.
 */
package com.lorvirel.playerprolegacy.genre;

import android.os.Handler;
import android.os.Message;

final class AlbumRefreshHandler extends Handler {

    final GenreAlbumBrowserActivity activity;

    AlbumRefreshHandler(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if(this.activity.adapter != null) {
            this.activity.queryGenres(this.activity.adapter.getQueryHandler(), (String)null);
        }

    }

}

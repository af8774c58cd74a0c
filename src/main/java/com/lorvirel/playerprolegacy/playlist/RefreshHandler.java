/*
 * On any message, reloads the playlist list by starting a query through the adapter's query
 * handler; nothing happens while no adapter exists.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

    final PlaylistBrowserActivity browser;

    RefreshHandler(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (browser.cursorAdapter != null) {
            browser.queryPlaylists(browser.cursorAdapter.getQueryHandler(), null);
        }
    }

}

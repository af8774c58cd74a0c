/*
 * Receives the cursor loaded for playback, cancels a pending message 0, dismisses the playback
 * progress dialog and plays the cursor.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.database.Cursor;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;

final class PlaylistLoadCallback implements ResultCallback {

    final PlaylistBrowserActivity browser;

    PlaylistLoadCallback(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onResult(Object result) {
        Cursor mNowPlayingCursor = (Cursor) result;
        browser.messageHandler.removeMessages(0);
        if (browser.progressDialog != null) {
            browser.progressDialog.dismiss();
            browser.progressDialog = null;
        }
        // Playback runs only while the browser still has an adapter; the cursor is closed after
        // playCursor has read it.
        if (browser.cursorAdapter != null) {
            MusicUtils.playCursor(browser, mNowPlayingCursor);
            if (null != mNowPlayingCursor) {
                mNowPlayingCursor.close();
            }
        }
    }
}

/*
 * Receives the cursor loaded for the queue, cancels a pending message 1, dismisses the queue
 * progress dialog and plays the cursor's song ids.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.database.Cursor;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;

final class QueueLoadCallback implements ResultCallback {

    final PlaylistBrowserActivity browser;

    QueueLoadCallback(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onResult(Object result) {
        Cursor mNowPlayingCursor = (Cursor) result;
        browser.messageHandler.removeMessages(1);
        if (browser.queueProgressDialog != null) {
            browser.queueProgressDialog.dismiss();
            browser.queueProgressDialog = null;
        }
        if (browser.cursorAdapter != null) {
            // The ids are copied out before the cursor is closed, so playback works from the array
            // and not from the closed cursor.
            long[] ids = MusicUtils.getSongListForCursor(mNowPlayingCursor);
            if (null != mNowPlayingCursor) {
                mNowPlayingCursor.close();
            }
            MusicUtils.playIds(browser, ids);
        }
    }
}

/*
 * Shows an indeterminate, non-cancelable progress dialog for message 0 (playback) or 1 (queue) and
 * stores it in the browser, where the load callbacks dismiss it; other message codes are ignored.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.R;

/*
 *Show a progress dialog box while certain tasks are taking place
 */
final class ProgressDialogHandler extends Handler {

    final PlaylistBrowserActivity browser;

    ProgressDialogHandler(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // preparing playback.
                // The load callbacks remove a still-pending message with the same code, so a load
                // that finishes first never shows its dialog.
                browser.progressDialog = ProgressDialog.show(browser,
                        "", browser.getString(R.string.prepare_playback), true, false);
                break;

            case 1: // preparing the queue.
                browser.queueProgressDialog = ProgressDialog.show(browser,
                        "", browser.getString(R.string.prepare_queue), true, false);
                break;
        }
    }
}

/*
 * Handles the result of an album dialog. It dismisses the activity's progress dialog. Only when
 * the result is Boolean true does it post message 11118 with the selected album id, which
 * AlbumMessageHandler turns into an album refresh plus one step of progress.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Callback handler for album dialog results.
 */
final class AlbumDialogCallback implements ResultCallback {
    final AlbumBrowserActivity activity;

    private AlbumDialogCallback(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only gives this package-visible constructor a signature
     * distinct from the private one.
     */
    AlbumDialogCallback(AlbumBrowserActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onResult(Object result) {
        Boolean scan = (Boolean) result;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (scan != null && scan.booleanValue()) {
            // Ask the handler to refresh the selected album
            Intent intent = new Intent();
            intent.putExtra("albumid", activity.selectedAlbumId);
            Message msg2 = activity.artworkHandler.obtainMessage(11118);
            msg2.obj = intent;
            activity.artworkHandler.sendMessage(msg2);
        }
    }
}

/*
 * Handles the result of an album edit: any shown wait dialog is dismissed, and only a TRUE result
 * posts message 15528 to the activity's action handler with an intent carrying the album id.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

final class AlbumEditDoneListener implements ResultCallback {
    final AlbumGridBrowserActivity activity;

    private AlbumEditDoneListener(AlbumGridBrowserActivity newactivity) {
        activity = newactivity;
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    AlbumEditDoneListener(AlbumGridBrowserActivity newactivity, byte paramByte) {
        this(newactivity);
    }

    @Override
    public final void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        if (activity.waitDialog != null) {
            activity.waitDialog.dismiss();
        }
        if (result != null && result) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("albumid", activity.albumId);
            Message message = activity.actionHandler.obtainMessage(15528);
            message.obj = dataIntent;
            activity.actionHandler.sendMessage(message);
        }
    }
}

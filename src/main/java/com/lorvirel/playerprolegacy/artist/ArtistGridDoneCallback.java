/*
 * Handles the result of a save: the saving dialog is dismissed whenever one is shown, and only a
 * Boolean true result posts message 15428 with the artist name and id to the activity's message
 * handler.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

final class ArtistGridDoneCallback implements ResultCallback {

    final ArtistGridBrowserActivity activity;

    ArtistGridDoneCallback(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        Boolean ok = (Boolean)result;
        if (activity.savingDialog != null) {
            activity.savingDialog.dismiss();
        }
        // A null or false result only dismisses the dialog.
        if (ok != null && ok.booleanValue()) {
            // Save succeeded, notify the handler about this artist.
            Intent notifyIntent = new Intent();
            notifyIntent.putExtra("artist", activity.artistName);
            notifyIntent.putExtra("artistid", activity.artistId);
            Message saveMsg = activity.messageHandler.obtainMessage(15428, notifyIntent);
            activity.messageHandler.sendMessage(saveMsg);
        }
    }

}

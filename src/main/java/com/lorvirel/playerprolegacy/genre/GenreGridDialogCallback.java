/*
 * Takes the result of the genre art-save dialog. It dismisses the dialog if one is held, and on a
 * true result posts code 16428 to artResultHandler with the selected genre's name and id.
 * GenreGridMessageHandler treats that code as a picture set for one genre.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

final class GenreGridDialogCallback implements ResultCallback {

    final GenreGridBrowserActivity activity;

    private GenreGridDialogCallback(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument only selects this constructor; its value is never read.
     */
    GenreGridDialogCallback(GenreGridBrowserActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onResult(Object result) {
        Boolean saved = (Boolean)result;
        if(this.activity.artSaveDialog != null) {
            this.activity.artSaveDialog.dismiss();
        }

        // A null or false result closes the dialog and posts nothing.
        if(saved != null && saved.booleanValue()) {
            Intent intent = new Intent();
            intent.putExtra("genre", this.activity.selectedGenreName);
            intent.putExtra("genreid", this.activity.selectedGenreId);
            Message message = this.activity.artResultHandler.obtainMessage(16428);
            message.obj = intent;
            this.activity.artResultHandler.sendMessage(message);
        }

    }

}

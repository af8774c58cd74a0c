/*
 * Reacts to the result of saving a picked picture from the genre list. It closes the activity's
 * progress dialog if one is open. When the save succeeded, it posts message 16428 with the genre's
 * name and id to the activity's art handler.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the genre list's saving dialog and, when the picked picture was saved, has the row
 * refreshed (16428).
 */
final class GenreArtSaveCallback implements ResultCallback {
    final GenreBrowserActivity activity;

    GenreArtSaveCallback(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        // The cast throws if the result is not a Boolean; a null result counts as not saved.
        Boolean saved = (Boolean) result;
        // The field is set to null after dismissing so later calls find no dialog to close.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (saved != null && saved.booleanValue()) {
            // The extras use the same keys, "genre" and "genreid", that the handler reads to find
            // the row.
            Intent intent = new Intent();
            intent.putExtra("genre", activity.genreName);
            intent.putExtra("genreid", activity.genreId);
            activity.artHandler.sendMessage(activity.artHandler.obtainMessage(16428, intent));
        }
    }
}

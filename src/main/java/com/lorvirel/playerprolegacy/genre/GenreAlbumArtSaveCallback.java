/*
 * Reacts to the result of saving a picked genre picture. It first closes any dialog the activity
 * still holds. Only when the result is true does it post message 18528 to the activity's handler,
 * with the genre's name and id in an Intent, so the row is redrawn on that handler's thread.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the genre-album list's genre picture dialog and, when the picked picture was saved, has
 * the genre's row refreshed (18528).
 */
final class GenreAlbumArtSaveCallback implements ResultCallback {
    final GenreAlbumBrowserActivity activity;

    GenreAlbumArtSaveCallback(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        // The field is cleared after dismissing so later calls see no open dialog and skip this
        // step.
        if (activity.genreArtDialog != null) {
            activity.genreArtDialog.dismiss();
            activity.genreArtDialog = null;
        }
        // Boolean.TRUE.equals treats null, false and any non-Boolean result the same way, as not
        // saved.
        if (Boolean.TRUE.equals(result)) {
            Intent intent = new Intent();
            intent.putExtra("genre", activity.genreName);
            intent.putExtra("genreid", activity.genreId);
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(18528, intent));
        }
    }
}

/*
 * Reacts to the result of saving a genre picture from the genre-artist list. It closes the
 * activity's save dialog if one is open. On a true result it posts message 18528 with the selected
 * genre's name and id, so GenreArtistResultHandler refreshes the row and shows a success message.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the genre-artist list's genre picture dialog and, when the picked picture was saved, has
 * the genre's row refreshed (18528).
 */
final class GenreArtSaveListener implements ResultCallback {
    final GenreArtistBrowserActivity activity;

    GenreArtSaveListener(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity.genreSaveDialog != null) {
            activity.genreSaveDialog.dismiss();
            activity.genreSaveDialog = null;
        }
        // null, false and any non-Boolean result are all treated as not saved.
        if (Boolean.TRUE.equals(result)) {
            Intent intent = new Intent();
            // The name and id come from the activity's current selection at the moment the result
            // arrives, not from when the save started.
            intent.putExtra("genre", activity.selectedGenreName);
            intent.putExtra("genreid", activity.selectedGenreId);
            activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(18528, intent));
        }
    }
}

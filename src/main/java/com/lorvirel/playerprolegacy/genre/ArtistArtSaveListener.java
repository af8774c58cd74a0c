/*
 * Runs when an artist picture save finishes: the pending dialog is always dismissed and cleared.
 * Only Boolean.TRUE posts 18531, carrying the selected artist's name and id, so the handler can
 * refresh that row.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the genre-artist list's artist picture dialog and, when the picked picture was saved, has
 * the artist's row refreshed (18531).
 */
final class ArtistArtSaveListener implements ResultCallback {
    final GenreArtistBrowserActivity activity;

    ArtistArtSaveListener(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity.artistSaveDialog != null) {
            activity.artistSaveDialog.dismiss();
            activity.artistSaveDialog = null;
        }
        // A null or FALSE result counts as not saved and skips the refresh.
        if (Boolean.TRUE.equals(result)) {
            Intent intent = new Intent();
            intent.putExtra("artist", activity.selectedArtistName);
            // Name and id are read when the result arrives, so they belong to whichever artist is
            // selected at that moment.
            intent.putExtra("artistid", activity.selectedArtistId);
            activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(18531, intent));
        }
    }
}

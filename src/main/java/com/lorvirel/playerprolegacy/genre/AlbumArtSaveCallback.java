/*
 * Runs when an album art save finishes: the pending dialog is always dismissed and forgotten. Only
 * a result of Boolean.TRUE posts message 18531, carrying the activity's album id, to the
 * activity's handler.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.Intent;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the genre-album list's album art dialog and, when the picked image was saved, has the
 * album's row refreshed (18531).
 */
final class AlbumArtSaveCallback implements ResultCallback {
    final GenreAlbumBrowserActivity activity;

    AlbumArtSaveCallback(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        if (activity.albumArtDialog != null) {
            activity.albumArtDialog.dismiss();
            // Cleared so that a later result does not dismiss the same dialog again.
            activity.albumArtDialog = null;
        }
        // A null or FALSE result skips the refresh without any unboxing.
        if (Boolean.TRUE.equals(result)) {
            Intent intent = new Intent();
            intent.putExtra("albumid", activity.albumId);
            activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(18531, intent));
        }
    }
}

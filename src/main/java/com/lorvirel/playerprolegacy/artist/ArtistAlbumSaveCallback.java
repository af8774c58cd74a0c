/*
 * Result hook for saving a picked picture from the artist-album list; the message code given at
 * construction tells the activity which kind of art was set.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the artist-album list's saving dialog and, when the picked picture was saved, sends the
 * "art set" message of the artist (18531) or the album (18528).
 */
final class ArtistAlbumSaveCallback implements ResultCallback {
    final ArtistAlbumBrowserActivity activity;
    private final int code;

    ArtistAlbumSaveCallback(ArtistAlbumBrowserActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onResult(Object result) {
        // The null check lets a second or late result pass without touching a dialog that is
        // already gone.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // Null, false or any non-Boolean result sends no message.
        if (Boolean.TRUE.equals(result)) {
            activity.sendArtMessage(code);
        }
    }
}

/*
 * Result hook for saving a picked picture from the artist list. Instead of refreshing the row
 * directly, it posts message 15428 with the artist's name and id to the activity's refresh
 * handler, which updates the row and shows the success toast.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Closes the artist list's saving dialog and, when the picked picture was saved, has the row
 * refreshed (15428).
 */
final class ArtistArtSetCallback implements ResultCallback {
    final ArtistBrowserActivity activity;

    private ArtistArtSetCallback(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    ArtistArtSetCallback(ArtistBrowserActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onResult(Object result) {
        // The cast requires the result to be a Boolean or null; null counts as not saved.
        Boolean saved = (Boolean) result;
        // The null check makes a late or repeated result safe to deliver after the dialog is
        // already gone.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (saved != null && saved.booleanValue()) {
            // The Intent only carries the "artist" and "artistid" extras that the refresh handler
            // reads.
            Intent intent = new Intent();
            intent.putExtra("artist", activity.artistName);
            intent.putExtra("artistid", activity.artistId);
            activity.refreshHandler.sendMessage(activity.refreshHandler.obtainMessage(15428, intent));
        }
    }
}

/*
 * Finishes the artist grid when the quit broadcast arrives.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the artist grid when the app quits.
 */
final class ArtistGridQuitReceiver extends BroadcastReceiver {
    final ArtistGridBrowserActivity activity;

    ArtistGridQuitReceiver(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Finishing the grid is the only action taken; the intent's contents are not read.
        activity.finish();
    }
}

/*
 * Forwards each art update broadcast to the artist browser's refresh handler, so the update is
 * processed on that handler's thread rather than in onReceive.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Passes the art service's ARTIST_ART_UPDATE broadcasts to the artist list's handler (15426).
 */
final class ArtUpdateReceiver extends BroadcastReceiver {
    final ArtistBrowserActivity activity;

    ArtUpdateReceiver(ArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The whole intent goes in the message's obj field, so the handler can read its action and
        // extras; obtainMessage takes a Message from the pool.
        Message msg = activity.refreshHandler.obtainMessage(15426, intent);
        activity.refreshHandler.sendMessage(msg);
    }
}

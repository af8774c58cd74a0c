/*
 * Forwards art-update broadcasts to the artist grid's message handler instead of updating the view
 * inside the receiver.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the art service's ARTIST_ART_UPDATE broadcasts to the artist grid's handler (15426).
 */
final class ArtistGridArtReceiver extends BroadcastReceiver {
    final ArtistGridBrowserActivity activity;

    ArtistGridArtReceiver(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The received intent is passed along unchanged as the message object, so its "artist" and
        // "artistid" extras reach the handler.
        activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(15426, intent));
    }
}

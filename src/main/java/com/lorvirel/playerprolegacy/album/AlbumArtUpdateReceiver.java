/*
 * Forwards ALBUM_ART_UPDATE broadcasts to the activity's artwork handler as message 11116, with
 * the intent attached so AlbumMessageHandler can read its albumid extra and refresh that album.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * BroadcastReceiver for AlbumBrowserActivity.
 * Handles ALBUM_ART_UPDATE events.
 */
final class AlbumArtUpdateReceiver extends BroadcastReceiver {
    final AlbumBrowserActivity activity;

    AlbumArtUpdateReceiver(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are dropped.
        if ("ALBUM_ART_UPDATE".equals(intent.getAction())) {
            Message message = activity.artworkHandler.obtainMessage(11116);
            message.obj = intent;
            activity.artworkHandler.sendMessage(message);
        }
    }
}

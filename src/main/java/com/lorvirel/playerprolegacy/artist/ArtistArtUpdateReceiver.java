/*
 * Turns art-update broadcasts into messages on the activity's artworkHandler, with the intent as
 * the message object: artist updates become 18529 and album updates 18526. Any other action is
 * ignored, and the constant-first comparison tolerates a null action.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtistArtUpdateReceiver extends BroadcastReceiver {

    final ArtistAlbumBrowserActivity activity;

    ArtistArtUpdateReceiver(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("ARTIST_ART_UPDATE".equals(intent.getAction())) {
            Message msg = activity.artworkHandler.obtainMessage(18529, intent);
            activity.artworkHandler.sendMessage(msg);
        } else if ("ALBUM_ART_UPDATE".equals(intent.getAction())) {
            Message msg = activity.artworkHandler.obtainMessage(18526, intent);
            activity.artworkHandler.sendMessage(msg);
        }
    }

}

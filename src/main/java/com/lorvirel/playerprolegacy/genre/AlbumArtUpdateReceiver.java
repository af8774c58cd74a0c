/*
 * Forwards art-update broadcasts to the genre-album activity's message handler. The action picks
 * the message code (18526 for genre art, 18529 for album art), and the intent rides along as the
 * message object so the handler can read its extras.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AlbumArtUpdateReceiver extends BroadcastReceiver {

    final GenreAlbumBrowserActivity activity;

    AlbumArtUpdateReceiver(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message message;
        // Any other action is dropped without a message.
        if("GENRE_ART_UPDATE".equals(intent.getAction())) {
            message = this.activity.messageHandler.obtainMessage(18526);
            message.obj = intent;
            this.activity.messageHandler.sendMessage(message);
        } else if("ALBUM_ART_UPDATE".equals(intent.getAction())) {
            message = this.activity.messageHandler.obtainMessage(18529);
            message.obj = intent;
            this.activity.messageHandler.sendMessage(message);
        }

    }

}

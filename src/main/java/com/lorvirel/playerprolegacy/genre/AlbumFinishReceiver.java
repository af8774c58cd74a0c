/*
 * Closes the genre-album activity on every broadcast it gets; neither the action nor the extras
 * are checked, so the registration filter alone decides what triggers it.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AlbumFinishReceiver extends BroadcastReceiver {

    final GenreAlbumBrowserActivity activity;

    AlbumFinishReceiver(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }

}

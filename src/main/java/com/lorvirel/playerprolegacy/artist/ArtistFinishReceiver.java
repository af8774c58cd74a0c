/*
 * Closes the artist/album activity on every broadcast it receives, without looking at the intent's
 * action or extras.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ArtistFinishReceiver extends BroadcastReceiver {

    final ArtistAlbumBrowserActivity activity;

    ArtistFinishReceiver(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }

}

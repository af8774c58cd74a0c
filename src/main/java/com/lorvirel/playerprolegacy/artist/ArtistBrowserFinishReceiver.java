/*
 * Closes the artist browser as soon as any broadcast it is registered for arrives; the intent and
 * its action are never inspected.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ArtistBrowserFinishReceiver extends BroadcastReceiver {
    final ArtistBrowserActivity activity;
    
    ArtistBrowserFinishReceiver(ArtistBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}

/*
 * Reacts to storage broadcasts for the genre-album activity by updating the spinner state and
 * posting an empty message to the activity's delayed handler.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

final class AlbumMediaUnmountReceiver extends BroadcastReceiver {

    final GenreAlbumBrowserActivity activity;

    AlbumMediaUnmountReceiver(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MusicUtils.setSpinnerState(this.activity);
        this.activity.delayedHandler.sendEmptyMessage(0);
        // Only an unmount empties both artwork caches; other actions get the refresh alone.
        if(intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clear();
        }

    }

}

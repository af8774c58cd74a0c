/*
 * On every received broadcast, updates the spinner state and posts an empty message 0 to the
 * activity's rescan handler. Only when media is unmounted does it also clear all ArtworkCache
 * caches and ArtworkHelper2.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

final class ArtistMediaReceiver extends BroadcastReceiver {

    final ArtistAlbumBrowserActivity activity;

    ArtistMediaReceiver(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MusicUtils.setSpinnerState(activity);
        activity.rescanHandler.sendEmptyMessage(0);
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clear();
        }
    }

}

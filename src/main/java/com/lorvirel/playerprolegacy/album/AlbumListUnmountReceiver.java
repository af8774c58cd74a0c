/*
 * Reacts to storage mount broadcasts for the album browser. It updates the spinner state through
 * MusicUtils and posts an empty message 0 to the browser's rescan handler. On an unmount it also
 * empties both artwork caches. Because the handler message is sent before the action check, a
 * rescan is queued for every action.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

/**
 * BroadcastReceiver for AlbumBrowserActivity.
 * Triggers a rescan and clears the artwork caches when the media is unmounted.
 */
final class AlbumListUnmountReceiver extends BroadcastReceiver {
    final AlbumBrowserActivity activity;

    AlbumListUnmountReceiver(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Called on every broadcast, before the handler message, so the spinner state is set
        // whatever the action.
        MusicUtils.setSpinnerState(activity);
        // A rescan is requested for every mount-related broadcast received here, not only unmount.
        activity.rescanHandler.sendEmptyMessage(0);
        // Only an unmount drops cached artwork, since images from the removed media may no longer
        // be valid; intent and action must be non-null.
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clear();
        }
    }
}

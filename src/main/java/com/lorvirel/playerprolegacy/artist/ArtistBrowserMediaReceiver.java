package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkCache;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper2;

final class ArtistBrowserMediaReceiver extends BroadcastReceiver {
    final ArtistBrowserActivity activity;
    
    ArtistBrowserMediaReceiver(ArtistBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // something changed in the media source, refresh the library
        MusicUtils.setSpinnerState(activity);
        activity.delayedHandler.sendEmptyMessage(0);
        // On unmount, cached and fallback artwork are cleared, since the files they point to are
        // gone.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // The SD card was unmounted, clear the artwork cache
            ArtworkCache.clearAllCaches();
            // The SD card was unmounted, clear fallback artwork
            ArtworkHelper2.clear();
        }
    }
}

/*
 * Refreshes the artist list and the now-playing display when a registered broadcast arrives,
 * skipping the sticky copy delivered at registration. It also sets hideSaveNowPlaying whenever no
 * track is current, that is, when the current audio id is negative.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

final class ArtistBrowserChangeReceiver extends BroadcastReceiver {
    final ArtistBrowserActivity activity;
    
    ArtistBrowserChangeReceiver(ArtistBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || !isInitialStickyBroadcast()) {
            activity.listView.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.playbackBinding);
            activity.hideSaveNowPlaying = MusicUtils.getCurrentAudioId() < 0;   
        }
    }
}

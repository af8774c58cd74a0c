/*
 * Redraws the album list and the now-playing bar on each broadcast, skipping the sticky copy
 * delivered at registration.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * BroadcastReceiver for AlbumBrowserActivity.
 * Refreshes the list views and the playing state.
 */
final class AlbumRefreshReceiver extends BroadcastReceiver {
    final AlbumBrowserActivity activity;

    AlbumRefreshReceiver(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ignore sticky broadcast.
        if (intent == null || !isInitialStickyBroadcast()) {
            // invalidateViews rebinds the visible rows so their play icons update. nothingPlaying
            // becomes true when the current audio id is negative.
            activity.albumListView.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);
            activity.nothingPlaying = MusicUtils.getCurrentAudioId() < 0;
        }
    }
}

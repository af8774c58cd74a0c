/*
 * Redraws the now-playing screen from the service's broadcasts, comparing the action string
 * exactly so that only the metachanged action reloads the track info.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the now-playing screen on the service's broadcasts: a new track refreshes the track
 * info; every broadcast refreshes the play/pause button and the progress.
 */
final class PlaybackStateReceiver extends BroadcastReceiver {
    final MediaPlaybackActivity activity;

    PlaybackStateReceiver(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.lorvirel.playerprolegacy.metachanged".equals(intent.getAction())) {
            activity.refreshNowPlayingInfo(false);
        }
        activity.updatePlayPauseButton();
        // This runs for every action received, including metachanged, so any state change
        // refreshes the button and calls scheduleRefresh with 1.
        activity.scheduleRefresh(1L);
    }
}

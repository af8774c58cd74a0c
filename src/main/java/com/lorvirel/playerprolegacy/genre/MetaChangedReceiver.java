/*
 * Refreshes the genre list and its now-playing bar when the playing track or the queue changes,
 * and records on the activity whether getCurrentAudioId is negative.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * The playing track or the queue changed: the genre list and its now-playing bar are refreshed.
 * Called with nulls on resume; the sticky broadcast replayed at registration is skipped.
 */
final class MetaChangedReceiver extends BroadcastReceiver {
    final GenreBrowserActivity activity;

    MetaChangedReceiver(GenreBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is a direct call. Otherwise only live broadcasts pass, not the sticky
        // replay at registration.
        if (intent == null || !isInitialStickyBroadcast()) {
            activity.list.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.artLoader);
            // Recomputed on every refresh: true when getCurrentAudioId is negative.
            activity.isNowPlayingSource = MusicUtils.getCurrentAudioId() < 0;
        }
    }
}

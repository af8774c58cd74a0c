/*
 * Refreshes the artist grid on playback changes: it redraws the cells so the playing indicator
 * moves, updates the now-playing bar through the activity's media helper, and recomputes whether
 * saving the now-playing queue is offered.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * The playing track or the queue changed: the grid's playing indicator and now-playing bar are
 * refreshed. Called with nulls on resume; the sticky broadcast replayed at registration is skipped.
 */
final class ArtistGridMetaChangedReceiver extends BroadcastReceiver {
    final ArtistGridBrowserActivity activity;

    ArtistGridMetaChangedReceiver(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent marks the direct call on resume, so the sticky check is only made for
        // actual broadcasts.
        if (intent == null || !isInitialStickyBroadcast()) {
            activity.gridView.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.mediaHelper);
            // A negative current audio id means no track is loaded, so hideSaveNowPlaying is set.
            activity.hideSaveNowPlaying = MusicUtils.getCurrentAudioId() < 0;
        }
    }
}

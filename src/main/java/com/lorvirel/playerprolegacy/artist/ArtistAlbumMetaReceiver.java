/*
 * Refreshes the artist-album list on playback changes: it redraws the rows, updates the
 * now-playing bar through the activity's service listener, and recomputes whether saving the
 * now-playing queue is offered.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * The playing track or the queue changed: the artist-album list and its now-playing bar are
 * refreshed. Called with nulls on resume; the sticky broadcast replayed at registration is skipped.
 */
final class ArtistAlbumMetaReceiver extends BroadcastReceiver {
    final ArtistAlbumBrowserActivity activity;

    ArtistAlbumMetaReceiver(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent marks the direct call on resume, so isInitialStickyBroadcast is only
        // consulted for real deliveries.
        if (intent == null || !isInitialStickyBroadcast()) {
            activity.listView.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.serviceListener);
            // A negative current audio id means no track is loaded, so hideSaveNowPlaying is set.
            activity.hideSaveNowPlaying = MusicUtils.getCurrentAudioId() < 0;
        }
    }
}

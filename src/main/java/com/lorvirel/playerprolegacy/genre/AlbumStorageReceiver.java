/*
 * Refreshes the genre-album activity's now-playing state when a broadcast arrives: it redraws the
 * list rows, updates the now-playing display and recomputes whether saving the now-playing list is
 * hidden.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

final class AlbumStorageReceiver extends BroadcastReceiver {

    final GenreAlbumBrowserActivity activity;

    AlbumStorageReceiver(GenreAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A sticky broadcast replayed at registration is skipped, so only new events cause a
        // redraw.
        if(intent == null || !this.isInitialStickyBroadcast()) {
            this.activity.listView.invalidateViews();
            MusicUtils.updateNowPlaying(this.activity, this.activity.imageFetcher);
            // Hidden when no track is current, that is when the current audio id is below zero.
            this.activity.hideSaveNowPlaying = MusicUtils.getCurrentAudioId() < 0L;
        }

    }

}

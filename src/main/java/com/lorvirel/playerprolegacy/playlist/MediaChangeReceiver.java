/*
 * Reacts to a media broadcast by redrawing the playlist rows, refreshing the now-playing view and
 * recording whether a current track exists.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Refreshes the list and the service binding when the broadcast arrives.
 */
final class MediaChangeReceiver extends BroadcastReceiver {

    final PlaylistBrowserActivity browser;

    MediaChangeReceiver(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Does nothing while the activity is creating a shortcut.
        if (!browser.creatingShortcut) {
            // Skips the sticky broadcast replayed at registration, so only fresh broadcasts cause
            // a refresh.
            if (intent == null
                    || !isInitialStickyBroadcast()) {
                browser.listView.invalidateViews();
                MusicUtils.updateNowPlaying(browser, browser.nowPlayingView);
                // A negative current audio id is taken to mean the card is missing.
                browser.sdCardMissing = MusicUtils.getCurrentAudioId() < 0;
            }
        }
    }
}

/*
 * Routes the song list's broadcasts to the activity that created this receiver. Only the action
 * string is read. A queue change re-runs the track query only while the list is showing now
 * playing.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * The song list's broadcasts: quit closes it; a new song marks the playing row; a changed queue
 * lists now playing again.
 */
final class TrackBrowserReceiver extends BroadcastReceiver {
    final TrackBrowserActivity activity;

    TrackBrowserReceiver(TrackBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorvirel.playerprolegacy.quit".equals(action)) {
            activity.finish();
        } else if (activity.nowPlaying && "com.lorvirel.playerprolegacy.queuechanged".equals(action)) {
            activity.queryTracks();
        } else {
            // Any other action lands here, including a queue change while now playing is off, so
            // the list only redraws its rows and the now-playing bar.
            activity.listView.invalidateViews();
            MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);
        }
    }
}

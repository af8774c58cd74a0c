/*
 * Reacts to the playback service binding. On connect it refreshes the now-playing bar and, if the
 * list shows now playing, loads its songs. On disconnect it closes the list.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvirel.playerprolegacy.MusicUtils;

/** Once the playback service is bound: the now-playing bar, and now playing's songs. */
final class TrackServiceConnection implements ServiceConnection {
    final TrackBrowserActivity activity;

    TrackServiceConnection(TrackBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);
        if (activity.nowPlaying) {
            activity.queryTracks();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service closes the screen; nothing here tries to bind again.
        activity.finish();
    }
}

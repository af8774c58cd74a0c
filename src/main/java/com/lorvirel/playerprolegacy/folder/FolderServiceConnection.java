/*
 * When the playback service binds, refreshes the folder browser's now-playing bar using the
 * activity's sort order and redraws the list rows; when the service drops, the activity is closed.
 */
package com.lorvirel.playerprolegacy.folder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvirel.playerprolegacy.MusicUtils;

/** Fills the folder browser's now-playing bar once the playback service is bound. */
final class FolderServiceConnection implements ServiceConnection {
    final FolderBrowserActivity activity;

    FolderServiceConnection(FolderBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        MusicUtils.updateNowPlaying(activity, activity.sortOrder);
        // Forces the visible rows to be rebound now that the service can be reached.
        activity.listView.invalidateViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service ends the browser instead of leaving it open without playback.
        activity.finish();
    }
}

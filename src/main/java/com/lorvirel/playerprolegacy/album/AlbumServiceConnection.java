/*
 * Connects the activity to the playback service. On connection, it refreshes the now-playing bar
 * and copies the service's two capability flags into the activity. On disconnection, it finishes
 * the activity.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * ServiceConnection for AlbumBrowserActivity.
 */
final class AlbumServiceConnection implements ServiceConnection {
    final AlbumBrowserActivity activity;

    AlbumServiceConnection(AlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder obj) {
        // Refreshes the now-playing bar before talking to the service; the binder is then asked
        // once for both feature flags.
        MusicUtils.updateNowPlaying(activity, activity.nowPlayingView);

        try {
            IMediaPlaybackService mService = MediaPlaybackServiceStub.asInterface(obj);
            activity.primaryFeatureEnabled = mService.hasEqualizer();
            activity.secondaryFeatureEnabled = mService.hasEffectsPanel();
        } catch (RemoteException rex) {
            // A failed remote call sets both flags to false instead of leaving earlier values.
            activity.primaryFeatureEnabled = false;
            activity.secondaryFeatureEnabled = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Any disconnect finishes the activity; this class makes no attempt to reconnect.
        activity.finish();
    }
}

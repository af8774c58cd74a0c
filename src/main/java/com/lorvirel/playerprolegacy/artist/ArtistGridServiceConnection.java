/*
 * Bridges the artist grid to the playback service. On connect it updates the now-playing bar and
 * records whether the equalizer and the effects panel are available; losing the service ends the
 * screen.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Fills the artist grid's now-playing bar once the playback service binds and asks it which
 * sound effects it offers; the grid closes when the service goes away.
 */
final class ArtistGridServiceConnection implements ServiceConnection {
    final ArtistGridBrowserActivity activity;

    ArtistGridServiceConnection(ArtistGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        MusicUtils.updateNowPlaying(activity, activity.mediaHelper);
        try {
            // The raw binder is wrapped as the service interface so the capability queries can be
            // made.
            IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
            activity.equalizerEnabled = service.hasEqualizer();
            activity.effectsPanelEnabled = service.hasEffectsPanel();
        } catch (RemoteException e) {
            // When the remote calls fail, both features are treated as unavailable.
            activity.equalizerEnabled = false;
            activity.effectsPanelEnabled = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The grid does not try to rebind; it closes instead.
        activity.finish();
    }
}

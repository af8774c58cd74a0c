/*
 * Connects the playback service binding to the artist/album activity, storing on it whether the
 * service offers an equalizer and an effects panel.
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
 * Fills the now-playing bar once the playback service binds and asks it which sound effects it
 * offers; the screen closes when the service goes away.
 */
final class ArtistServiceConnection implements ServiceConnection {

    final ArtistAlbumBrowserActivity activity;

    ArtistServiceConnection(ArtistAlbumBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        MusicUtils.updateNowPlaying(activity, activity.serviceListener);
        // The now-playing bar is updated before the binder is queried. If either remote call
        // throws, both flags are reset to false, so a successful hasEqualizer followed by a
        // failing hasEffectsPanel still leaves the equalizer unadvertised.
        try {
            IMediaPlaybackService iMediaPlaybackService = MediaPlaybackServiceStub.asInterface(ibinder);
            activity.hasEqualizer = iMediaPlaybackService.hasEqualizer();
            activity.hasEffectsPanel = iMediaPlaybackService.hasEffectsPanel();
        } catch (RemoteException remoteexception) {
            activity.hasEqualizer = false;
            activity.hasEffectsPanel = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.finish();
    }

}

/*
 * Handles binding to the playback service for the genre grid. Once bound, it fills the now-playing
 * bar and asks the service whether it has an equalizer and an effects panel, storing the answers
 * on the grid activity. When the service disconnects, the grid closes.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;
import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * Fills the genre grid's now-playing bar once the playback service binds and asks it which sound
 * effects it offers; the grid closes when the service goes away.
 */
final class ServiceConnectionListener implements ServiceConnection {
    final GenreGridBrowserActivity activity;

    ServiceConnectionListener(GenreGridBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Runs before the remote calls, so the bar is filled even if they fail.
        MusicUtils.updateNowPlaying(activity, activity.genreArtLoader);
        try {
            // The binder is wrapped in the service interface just for these two questions and is
            // not kept.
            IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
            activity.hasEqualizerActivity = service.hasEqualizer();
            activity.hasEffectsDialog = service.hasEffectsPanel();
        } catch (RemoteException e) {
            // A failed remote call counts as having neither feature, so both flags always end up
            // set.
            activity.hasEqualizerActivity = false;
            activity.hasEffectsDialog = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The grid cannot work without the service, so it is closed.
        activity.finish();
    }
}

/*
 * Handles the binding of the playback service for the genre-artist list. On connect it fills the
 * now-playing bar and stores on the activity whether the service offers an equalizer, and an
 * effects panel as hasEqualizerDialog. On disconnect it finishes the activity.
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
 * Fills the genre-artist list's now-playing bar once the playback service binds and asks it which
 * sound effects it offers; the list closes when the service goes away.
 */
final class GenreArtistServiceConnection implements ServiceConnection {
    final GenreArtistBrowserActivity activity;

    GenreArtistServiceConnection(GenreArtistBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // This runs before the remote calls, so the bar is updated even if they fail.
        MusicUtils.updateNowPlaying(activity, activity.artworkFetcher);
        try {
            // The binder is wrapped as the service interface; the two queries below are remote
            // calls that can throw RemoteException.
            IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
            activity.hasEqualizer = service.hasEqualizer();
            // The effects panel answer is stored in the field named hasEqualizerDialog.
            activity.hasEqualizerDialog = service.hasEffectsPanel();
        } catch (RemoteException e) {
            // A failed remote call sets both flags to false rather than keeping values from an
            // earlier connection.
            activity.hasEqualizer = false;
            activity.hasEqualizerDialog = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the service ends the list rather than keeping it open without a service.
        activity.finish();
    }
}

/*
 * Stores the service proxy on the activity when the binding comes up and clears it when the
 * binding drops. On connection it first reads the two feature flags, then runs the launch intent,
 * then refreshes the buttons. That order means the launch code and the button updates see a
 * non-null service and known flags.
 */
package com.lorvirel.playerprolegacy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Connection of the now-playing screen to the playback service: plays what the screen was opened
 * with, then shows the current track and the state of the buttons.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final MediaPlaybackActivity activity;

    PlaybackServiceConnection(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        IMediaPlaybackService service = MediaPlaybackServiceStub.asInterface(binder);
        activity.playbackService = service;
        try {
            // The equalizer screen needs the device's effects; without them the effects panel
            // (dialog 48) is offered instead.
            activity.isEqualizerAvailable = service.hasEqualizer();
            activity.isDspPackMissing = service.hasEffectsPanel();
        } catch (RemoteException e) {
            // If either remote call fails, both flags are set to false instead of being left
            // half-updated.
            activity.isEqualizerAvailable = false;
            activity.isDspPackMissing = false;
        }
        // Opens the file or playlist of the launching intent and shows the current track; with
        // no track at all the screen closes.
        activity.handleLaunchIntent();
        // The button updates are skipped when handleLaunchIntent has already finished the
        // activity.
        if (!activity.isFinishing()) {
            activity.updatePlayPauseButton();
            activity.updateShuffleButton();
            activity.updateRepeatButton();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clicks, seeks and the previous-track task check this field for null and do nothing until
        // the service connects again.
        activity.playbackService = null;
    }
}

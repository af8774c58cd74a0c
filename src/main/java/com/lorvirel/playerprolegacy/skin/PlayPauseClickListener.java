/*
 * Flips playback between playing and paused when the widget's play control is clicked.
 * WidgetSkinHelper.bindPlayPause creates a fresh one each time it draws the button.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Toggles between play and pause state.
 *
 */
final class PlayPauseClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    final ResultCallback<Boolean> callback;

    PlayPauseClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        this.widget = widget;
        this.player = player;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        try {
            // State is read and then acted on in two separate remote calls, so a change in between
            // makes the click act on the earlier reading.
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
            // The callback is used without a null check, so callers must supply one.
            callback.onResult(Boolean.TRUE);
        } catch (final RemoteException ex) {
            callback.onResult(Boolean.FALSE);
        }
    }
}

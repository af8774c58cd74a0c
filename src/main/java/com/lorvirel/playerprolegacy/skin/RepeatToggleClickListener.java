/*
 * Advances the service's repeat mode one step per click: 0 goes to 2, 2 goes to 1, and 1 or any
 * other value goes back to 0. WidgetSkinHelper.bindRepeat attaches it and draws the icon for the
 * mode it reads.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Cycles through repeat modes.
 *
 */
final class RepeatToggleClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    final ResultCallback<Boolean> callback;

    RepeatToggleClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        this.widget = widget;
        this.player = player;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        try {
            int mode = player.getRepeatMode();
            if (mode == 0) {
                player.setRepeatMode(2);
            } else if (mode == 2) {
                player.setRepeatMode(1);
                // Entering mode 1 also turns shuffle off, the counterpart of
                // ShuffleToggleClickListener moving repeat away from 1 when shuffle turns on.
                if (player.getShuffleMode() != 0) {
                    player.setShuffleMode(0);
                }
            } else {
                player.setRepeatMode(0);
            }
            callback.onResult(Boolean.TRUE);
        } catch (final RemoteException e) {
            callback.onResult(Boolean.FALSE);
        }
    }
}

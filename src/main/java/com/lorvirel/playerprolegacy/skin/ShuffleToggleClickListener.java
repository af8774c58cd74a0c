/*
 * Toggles the service's shuffle mode per click: 0 becomes 1, while 1 or 2 become 0.
 * WidgetSkinHelper.bindShuffle attaches it.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Toggles shuffle on or off.
 *
 */
final class ShuffleToggleClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    final ResultCallback<Boolean> callback;

    ShuffleToggleClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player, final ResultCallback<Boolean> callback) {
        this.widget = widget;
        this.player = player;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        try {
            int shuf = player.getShuffleMode();
            if (shuf == 0) {
                player.setShuffleMode(1);
                // Turning shuffle on moves repeat mode 1 to 2, the counterpart of
                // RepeatToggleClickListener switching shuffle off when it sets mode 1.
                if (player.getRepeatMode() == 1) {
                    player.setRepeatMode(2);
                }
            } else if (shuf == 1 || shuf == 2) {
                player.setShuffleMode(0);
            }
            callback.onResult(Boolean.TRUE);
        } catch (final RemoteException e) {
            callback.onResult(Boolean.FALSE);
        }
    }
}

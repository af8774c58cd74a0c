/*
 * Handles the widget's previous button: early in a track it moves to the previous track, and later
 * it restarts the current one. WidgetSkinHelper.bindPrevious attaches it.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

final class PreviousClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    final ResultCallback<Boolean> callback;

    PreviousClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player) {
        this.widget = widget;
        this.player = player;
        // The callback stays null, so onClick reports neither success nor a RemoteException.
        this.callback = null;
    }

    @Override
    public final void onClick(final View v) {
        try {
            // within the first two seconds go to the previous track, otherwise restart the current one
            if (player.getPositionMs() < 2000L) {
                // At 1500 ms this goes to the previous track; at exactly 2000 ms the strict
                // comparison seeks to 0 instead.
                player.previous();
            } else {
                player.seek(0L);
            }
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
        } catch (final RemoteException ex) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
        }
    }
}

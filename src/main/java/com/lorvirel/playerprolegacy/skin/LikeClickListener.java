/*
 * Skips playback to the next track when the bound view is clicked; WidgetSkinHelper.bindLike
 * attaches it to the next-control button.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

final class LikeClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    final ResultCallback<Boolean> callback;

    LikeClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player) {
        this.widget = widget;
        this.player = player;
        // No callback is ever supplied, so both null checks in onClick skip reporting, and a
        // RemoteException is simply swallowed.
        this.callback = null;
    }

    @Override
    public final void onClick(final View v) {
        try {
            player.next();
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

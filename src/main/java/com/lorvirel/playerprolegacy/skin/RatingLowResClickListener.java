/*
 * Sends a fixed star rating to the playback service on click. WidgetSkinHelper.setRating attaches
 * it to the filled stars when no overlay bitmap is available.
 */
package com.lorvirel.playerprolegacy.skin;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.ResultCallback;

/**
 * Sets the rating of a specific star position.
 *
 */
final class RatingLowResClickListener implements View.OnClickListener {

    final WidgetSkinHelper widget;
    final IMediaPlaybackService player;
    /**
     * 1-based star number, from 1 up to the current rating.
     */
    final int position;
    final ResultCallback<Boolean> callback;

    RatingLowResClickListener(final WidgetSkinHelper widget, final IMediaPlaybackService player, final int position, final ResultCallback<Boolean> callback) {
        this.widget = widget;
        this.player = player;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void onClick(final View v) {
        try {
            player.setRating(position);
            callback.onResult(Boolean.TRUE);
        } catch (final RemoteException e) {
            // FALSE reaches the callback before the failure is logged under the WidgetSkinHelper
            // tag.
            callback.onResult(Boolean.FALSE);
            Log.e("WidgetSkinHelper", "Failed to set rating: ", e);
        }
    }
}

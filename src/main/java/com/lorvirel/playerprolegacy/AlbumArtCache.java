/*
 * Sends the rating the user sets on the now-playing rating bar to the playback service, rounded to
 * whole stars. The binder call runs as a task on the activity's thread pool, so it never blocks
 * the UI thread. The activity's service reference is read again on every change, so nothing is
 * sent while no service is bound.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;
import android.util.Log;
import android.widget.RatingBar;

import java.util.concurrent.RejectedExecutionException;

/**
 * Listens to the rating bar of the now-playing screen: a rating the user sets is sent to the
 * service off the UI thread, rounded to whole stars.
 */
final class AlbumArtCache implements RatingBar.OnRatingBarChangeListener {
    final MediaPlaybackActivity activity;

    AlbumArtCache(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings shown from the service come with fromUser false and are not sent back.
        final IMediaPlaybackService service = activity.playbackService;
        if (fromUser && service != null) {
            final int stars = Math.round(rating);
            try {
                activity.threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            service.setRating(stars);
                        } catch (RemoteException e) {
                            Log.e("MediaPlaybackActivity", "Failed to set rating: ", e);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.e("MediaPlaybackActivity", "Failed to submit SET rating request: ", e);
            }
        }
    }
}

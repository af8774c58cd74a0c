/*
 * Turns rating bar changes into background rating writes. Only changes made by the user, while the
 * activity holds a playback service, reach the activity's scheduler as a rating task, so the
 * remote call stays off the UI thread.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.util.Log;
import android.widget.RatingBar;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;

import java.util.concurrent.RejectedExecutionException;

/**
 * This listener changes the user rating for the current song.
 */
final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
  RatingChangeListener(final LockScreenActivity activity) {
    this.activity = activity;
  }

  final LockScreenActivity activity;

  @Override
  public final void onRatingChanged(final RatingBar ratingBar, final float rating,
      final boolean fromUser) {
    final IMediaPlaybackService playbackReference = activity.playbackService;
    if(fromUser && playbackReference != null) {
      try {
        // Rounds to the nearest whole star, e.g. 3.5 becomes 4.
        final int newRating = Math.round(ratingBar.getRating());
        activity.scheduler.submit(new SetRatingRunnable(this, playbackReference, newRating));
      } catch(final RejectedExecutionException exception) {
        Log.e("LockScreenActivity", "Failed to submit SET rating req: ", exception);
      }
    }
  }
}

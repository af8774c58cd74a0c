/*
 * Task run on the activity's scheduler that pushes one whole-number rating to the playback
 * service, logging a remote failure without retrying.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;

/**
 * Sets the new rating for the current song using the underlying service
 */
final class SetRatingRunnable implements Runnable {
  final RatingChangeListener listener;

  final IMediaPlaybackService player;

  final int rating;

  SetRatingRunnable(final RatingChangeListener listener, final IMediaPlaybackService player,
      final int rating) {
    this.listener = listener;
    this.player = player;
    this.rating = rating;
  }

  @Override
  public final void run() {
    try {
      // The service reference was taken when the task was submitted, so this call uses it even if
      // the activity has since dropped its own.
      player.setRating(rating);
    } catch(final RemoteException e) {
      Log.e("LockScreenActivity", "Failed to set rating: ", e);
    }
  }
}

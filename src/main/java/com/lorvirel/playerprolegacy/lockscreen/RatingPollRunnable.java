package com.lorvirel.playerprolegacy.lockscreen;

import android.os.Message;
import android.util.Log;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;

/**
 * Polls the playback service for the current song's rating, trying up to two
 * times with a 100ms pause, and posts the result to the activity's handler.
 */
final class RatingPollRunnable implements Runnable {
  RatingPollRunnable(final LockScreenActivity activity, final IMediaPlaybackService player) {
    this.activity = activity;
    this.player = player;
  }

  final LockScreenActivity activity;
  final IMediaPlaybackService player;

  @Override
  public final void run() {
    // At most two attempts with one 100ms sleep between them, so a song whose rating is still -1
    // is retried once.
    for(int i = 0; i < 2; i++) {
      final int rating;
      try {
        rating = player.getRating();
      } catch(final Exception e) {
        Log.e("LockScreenActivity", "Unexpected error in getRating(): ", e);
        return;
      }
      // -1 means no rating yet; only a real value is posted, as message 2 with the rating boxed in
      // obj.
      if(rating != -1) {
        final Message msg = activity.uiHandler.obtainMessage(2);
        msg.obj = rating;
        activity.uiHandler.sendMessage(msg);
        break;
      }

      if(i != 1) {
        try {
          Thread.sleep(100);
        } catch(final InterruptedException e) {
          // An interrupt stops polling quietly.
          return;
        }
      }
    }
  }
}

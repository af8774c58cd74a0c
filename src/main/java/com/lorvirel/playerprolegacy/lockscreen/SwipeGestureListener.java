package com.lorvirel.playerprolegacy.lockscreen;

import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The swipe gesture listener performs finger swipe actions to the left or right
 * for which it will change the song.
 */
final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
  final LockScreenActivity activity;
  final int maxVerticalDrift;
  final int minHorizontalDistance;

  SwipeGestureListener(final LockScreenActivity activity, final int maxVerticalDrift,
      final int minHorizontalDistance) {
    this.activity = activity;
    this.maxVerticalDrift = maxVerticalDrift;
    this.minHorizontalDistance = minHorizontalDistance;
  }

  @Override
  public final boolean onDoubleTap(final MotionEvent e) {
    // A double tap acts as a key click: it pauses or resumes playback.
    LockScreenActivity.togglePlayback(activity);
    return false;
  }

  @Override
  public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
      final float velocityY) {
    try {
      if(activity.playbackService != null) {
        /*
         * Gestures whose vertical movement reaches the threshold are ignored
         */
        if(Math.abs(e2.getY() - e1.getY()) < maxVerticalDrift) {
          /* Check if velocity and distance is enough */
          if(e2.getX() - e1.getX() > minHorizontalDistance && velocityX > 1000) {
            try {
              activity.playbackService.previous();
            } catch(final RemoteException exception) {
              /* We'll ignore service's exceptions */
            }
          } else if(e2.getX() - e1.getX() < -minHorizontalDistance && velocityX < -1000) {
            try {
              activity.playbackService.next();
            } catch(final RemoteException exception) {
              /* We'll ignore service's exceptions */
            }
          }
        }
      }
    } catch(final Exception exception) {
      /* Ignore any other errors */
    }
    // Returning false leaves the fling unconsumed.
    return false;
  }
}

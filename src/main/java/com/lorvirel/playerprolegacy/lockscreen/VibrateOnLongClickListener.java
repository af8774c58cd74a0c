/*
 * Long-press handler that, when the activity holds a scratch bitmap, vibrates briefly, fades the
 * album art over 200 ms and flips the activity's keepScreenOn flag; returning false leaves the
 * event unconsumed.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Long-click listener that vibrates and fades the album art view in or out.
 */
final class VibrateOnLongClickListener implements View.OnLongClickListener {
  final LockScreenActivity activity;
  final Vibrator vibrator;

  VibrateOnLongClickListener(final LockScreenActivity activity, final Vibrator vibrator) {
    this.activity = activity;
    this.vibrator = vibrator;
  }

  @Override
  public final boolean onLongClick(final View view) {
    if(activity.scratchBitmap != null) {
      if(vibrator != null) {
        vibrator.vibrate(40);
      }
      // With keepScreenOn true the art fades in from 0 to 1, otherwise out from 1 to 0; fill-after
      // keeps the final alpha.
      final AlphaAnimation animation = new AlphaAnimation(activity.keepScreenOn ? 0f : 1f,
          activity.keepScreenOn ? 1f : 0f);
      animation.setDuration(200);
      animation.setFillAfter(true);
      activity.albumArtView.startAnimation(animation);
      activity.keepScreenOn = !activity.keepScreenOn;
    }
    return false;
  }
}

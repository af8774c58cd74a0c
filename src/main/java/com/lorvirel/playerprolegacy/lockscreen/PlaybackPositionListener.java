package com.lorvirel.playerprolegacy.lockscreen;

import com.lorvirel.playerprolegacy.ButtonHoldListener;

/**
 * Listener that forwards button hold events to the activity's seek handling.
 */
final class PlaybackPositionListener implements ButtonHoldListener {
  PlaybackPositionListener(final LockScreenActivity activity) {
    this.activity = activity;
  }

  final LockScreenActivity activity;

  @Override
  public final void onRepeat(final long delta, final int holdCount) {
    // The hold count comes first and the delta second, the reverse of the callback order.
    LockScreenActivity.scanBackward(activity, holdCount, delta);
  }
}

/*
 * Click handler bound to one activity; a click on any view it is attached to finishes that
 * activity's lock screen.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.view.View;

/**
 * Click listener that finishes the lock screen.
 */
final class LockScreenClickListener implements View.OnClickListener {
  LockScreenClickListener(final LockScreenActivity activity) {
    this.activity = activity;
  }

  final LockScreenActivity activity;

  @Override
  public final void onClick(final View view) {
    activity.finishLockScreen();
  }
}

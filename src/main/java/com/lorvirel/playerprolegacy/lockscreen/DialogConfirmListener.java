/*
 * Dialog button handler: any button, whatever its index, finishes the lock screen through the
 * controller's activity, which must be set before a click arrives.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.DialogInterface;

/**
 * Dialog button listener that finishes the lock screen.
 */
final class DialogConfirmListener implements DialogInterface.OnClickListener {
  DialogConfirmListener(final LockScreenController controller) {
    target = controller;
  }

  final LockScreenController target;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    target.activity.finishLockScreen();
  }
}

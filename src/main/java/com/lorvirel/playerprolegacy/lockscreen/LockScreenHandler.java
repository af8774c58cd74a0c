package com.lorvirel.playerprolegacy.lockscreen;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that responds to the activation/deactivation of the lockscreen
 * depending on the message that was received
 */
final class LockScreenHandler extends Handler {
  LockScreenHandler(final LockScreenService service) {
    this.service = service;
  }

  final LockScreenService service;

  @Override
  public final void handleMessage(final Message msg) {
    // Only what 0 (show) and 1 (hide) act; other codes are ignored.
    super.handleMessage(msg);
    switch(msg.what) {
      case 0:
        service.setLockScreenVisible(true);
        break;

      case 1:
        service.setLockScreenVisible(false);
        break;
    }
  }
}

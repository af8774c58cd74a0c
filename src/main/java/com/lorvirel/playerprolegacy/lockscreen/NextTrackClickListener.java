package com.lorvirel.playerprolegacy.lockscreen;

import android.os.RemoteException;
import android.view.View;

/**
 * Listener that processes click events on the next track button. Selects the
 * next track in the player queue.
 */
final class NextTrackClickListener implements View.OnClickListener {
  NextTrackClickListener(final LockScreenActivity activity) {
    this.activity = activity;
  }

  final LockScreenActivity activity;

  @Override
  public final void onClick(final View view) {
    if(activity.playbackService != null) {
      try {
        // Failures of the remote call are ignored, so nothing happens when the service is gone.
        activity.playbackService.next();
      } catch(RemoteException e) {
        // Ignore since it's a remote service connection
      }
    }
  }
}

package com.lorvirel.playerprolegacy.lockscreen;

import android.os.RemoteException;
import android.view.View;

/**
 * Listener that processes click events on the previous track button. If less
 * than two seconds of the current track have played, the previous track is
 * selected; otherwise the current track restarts from the beginning.
 */
final class PreviousTrackClickListener implements View.OnClickListener {
  PreviousTrackClickListener(final LockScreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    if(activity.playbackService != null) {
      try {
        // Position is in milliseconds, so under 2000 means less than two seconds in.
        if(activity.playbackService.getPositionMs() < 2000) {
          activity.playbackService.previous();
        } else {
          // Playback restarts from zero; play() is called so a paused track also starts.
          activity.playbackService.seek(0);
          activity.playbackService.play();
        }
      } catch(final RemoteException e) {
        // Ignore since it's a remote service connection
      }
    }
  }

  final LockScreenActivity activity;
}

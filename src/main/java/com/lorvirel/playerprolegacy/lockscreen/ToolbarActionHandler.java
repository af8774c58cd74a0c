package com.lorvirel.playerprolegacy.lockscreen;

import android.media.AudioManager;

import com.lorvirel.playerprolegacy.widgets.ToolbarCallback;

/**
 * This class handles the callbacks of the toolbar: the unlock and mute actions
 * and the changes of the toolbar state.
 */
final class ToolbarActionHandler implements ToolbarCallback {
  ToolbarActionHandler(final LockScreenActivity activity) {
    this.activity = activity;
  }

  final LockScreenActivity activity;

  @Override
  public final void onToolbarAction(final int action) {
    // Action 1 unlocks and action 2 toggles mute.
    if(action == 1) {
      /* Request closing the lockscreen */
      activity.finishLockScreen();
    } else if(action == 2) {
      /* Toggle either the music stream mute or the ringer mode */
      if(activity.useStreamVolume) {
        activity.muted = !activity.muted;
        activity.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, activity.muted);
      } else {
        activity.vibrateMode = !activity.vibrateMode;
        // When vibrateOn is set, muting picks vibrate, otherwise silent; unmuting always restores
        // normal.
        activity.audioManager.setRingerMode(activity.vibrateOn ? (activity.vibrateMode
            ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL)
            : (activity.vibrateMode ? AudioManager.RINGER_MODE_SILENT
                : AudioManager.RINGER_MODE_NORMAL));
      }
      // Refreshes the slider to match the new mute state.
      activity.updateSliderState();
    }
  }

  @Override
  public final void onStateChanged(final int state) {
    // States 1 and 2 block touches; only state 0 frees them. State 2 also refreshes the volume
    // display.
    if(state == 2) {
      /* Lock touch events and refresh the volume state */
      activity.touchLocked = true;
      activity.updateVolumeState();
    } else if(state == 1) {
      /* Lock touch events */
      activity.touchLocked = true;
    } else if(state == 0) {
      /* Unlock touch events */
      activity.touchLocked = false;
    }
  }
}

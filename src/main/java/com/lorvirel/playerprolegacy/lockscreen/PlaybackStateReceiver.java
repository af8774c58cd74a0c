/*
 * Refreshes lock screen views on playback broadcasts: a metadata change updates the track info and
 * the play/pause button, while playback completion or a play state change updates only the button.
 * Other actions are ignored.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackStateReceiver extends BroadcastReceiver {
    final LockScreenActivity activity;
    
    PlaybackStateReceiver(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lorvirel.playerprolegacy.metachanged")) {
            activity.updateTrackInfo();
            activity.updatePlayPauseButton();
        } else if (action.equals("com.lorvirel.playerprolegacy.playbackcomplete")) {
            activity.updatePlayPauseButton();
        } else if (action.equals("com.lorvirel.playerprolegacy.playstatechanged")) {
            activity.updatePlayPauseButton();
        }
    }
}

/*
 * Connects LockScreenActivity to the playback service. On connect it stores the interface and
 * refreshes track info, then closes the lock screen if nothing is loaded or the service call
 * fails; otherwise it refreshes the repeat, shuffle and play/pause buttons.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.MediaPlaybackServiceStub;

final class PlaybackServiceConnection implements ServiceConnection {
    final LockScreenActivity activity;
    
    PlaybackServiceConnection(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName classname, IBinder obj) {
        activity.playbackService = MediaPlaybackServiceStub.asInterface(obj);
        activity.updateTrackInfo();

        long next = 0;
        try {
            next = activity.playbackService.getAudioId();
            // The lock screen closes only when all three hold: negative audio id, not playing and
            // a null path.
            if (next < 0 &&
                    !activity.playbackService.isPlaying() &&
                    activity.playbackService.getPath() == null) {
                // service is not active or playing, cancel the lock screen
                activity.finishLockScreen();
                return;
            }
        } catch (RemoteException ex) {
            activity.finishLockScreen();
            return;
        }
        
        activity.updateRepeatButton();
        activity.updateShuffleButton();
        activity.updatePlayPauseButton();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Clearing the field tells the activity the service is gone.
        activity.playbackService = null;
    }
}

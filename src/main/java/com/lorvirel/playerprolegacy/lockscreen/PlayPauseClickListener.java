/*
 * Click handler that toggles play and pause through LockScreenActivity.togglePlayback for the
 * activity it holds.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    final LockScreenActivity activity;
    
    PlayPauseClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        LockScreenActivity.togglePlayback(activity);
    }
}

/*
 * Click handler that toggles shuffle through LockScreenActivity.toggleShuffle for the activity it
 * holds.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.view.View;

final class ShuffleClickListener implements View.OnClickListener {
    final LockScreenActivity activity;
    
    ShuffleClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        LockScreenActivity.toggleShuffle(activity);
    }
}

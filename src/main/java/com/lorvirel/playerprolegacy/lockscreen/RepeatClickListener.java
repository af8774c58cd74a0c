/*
 * Click handler that moves to the next repeat mode through LockScreenActivity.cycleRepeat for the
 * activity it holds.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.view.View;

final class RepeatClickListener implements View.OnClickListener {
    final LockScreenActivity activity;
    
    RepeatClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LockScreenActivity.cycleRepeat(activity);
    }
}

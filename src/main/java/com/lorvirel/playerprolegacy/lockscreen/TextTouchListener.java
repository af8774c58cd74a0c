/*
 * Makes the title, album and artist views act as a group: touching one toggles its selected state
 * and deselects the other two. The toggle runs on every touch event the listener receives,
 * whatever its action. Touches on any other view change nothing.
 */
package com.lorvirel.playerprolegacy.lockscreen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class TextTouchListener implements View.OnTouchListener {
    final LockScreenActivity activity;
    
    TextTouchListener(LockScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view == activity.titleView) {
            activity.titleView.setSelected(!activity.titleView.isSelected());
            activity.albumView.setSelected(false);
            activity.artistView.setSelected(false);
        } else if (view == activity.albumView) {
            activity.titleView.setSelected(false);
            activity.albumView.setSelected(!activity.albumView.isSelected());
            activity.artistView.setSelected(false);
        } else if (view == activity.artistView) {
            activity.titleView.setSelected(false);
            activity.albumView.setSelected(false);
            activity.artistView.setSelected(!activity.artistView.isSelected());
        } else {
            // Both paths return false, so the touch is never consumed and the view's own handling
            // still runs.
            return false;
        }
        return false;
    }
}

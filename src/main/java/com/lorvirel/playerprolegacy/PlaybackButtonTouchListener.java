/*
 * Sets the button's pressed state by hand and returns true for every event. Because each event is
 * consumed, the button's own click handling does not run, and opening playback happens only here.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * This View.OnTouchListener class keeps the button's pressed state in sync
 * with the touch and opens the playback UI when the touch is released.
 */
final class PlaybackButtonTouchListener implements View.OnTouchListener {
	final ImageButton button;
	final Activity activity;
	
	PlaybackButtonTouchListener(ImageButton button,
			Activity activity) {
		this.button = button;
		this.activity = activity;
	}
	
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                button.setPressed(false);
                // Only a release below the top edge (y > 0) opens playback; releasing at y = -10
                // just clears the pressed state. The sides and bottom are not checked.
                if (event.getY() > 0) {
                	activity.startActivity(
                			new Intent(activity,
                					MediaPlaybackActivity.class));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            	// Dragging above the top edge shows the button unpressed and moving back shows it
            	// pressed. At exactly y = 0 a move shows it pressed, but a release there does not
            	// open playback.
            	if (event.getY() < 0) {
            		button.setPressed(false);
            	} else {
            		button.setPressed(true);
            	}
            	return true;
        }
        // Other actions are consumed too, without changing the pressed state.
        return true;
    }	
}

/*
 * Touch listener on the controller window's decor view that hides the controls on a finger-down
 * while they are shown. It returns false, so the event is not consumed.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.MotionEvent;
import android.view.View;

final class MediaControllerTouchListener implements View.OnTouchListener {
    
	final VideoPlayerListener controller;
	
	MediaControllerTouchListener(VideoPlayerListener videoPlayerListener) {
		super();
		this.controller = videoPlayerListener;
	}
	
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.controller.shown) {
            this.controller.hide();
        }
        return false;
    }
}

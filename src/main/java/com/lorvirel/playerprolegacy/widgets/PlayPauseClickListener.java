/*
 * Click handler that switches between play and pause through the controller, then shows the
 * controls with a three-second hide timeout.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    
	final VideoPlayerListener controller;
	
	PlayPauseClickListener(VideoPlayerListener controller) {
		super();
		this.controller = controller;
	}
	
    public final void onClick(View v) {
        this.controller.togglePlayPause();
        this.controller.showWithTimeout(3000);
    }
}

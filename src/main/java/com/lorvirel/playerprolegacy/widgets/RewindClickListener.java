/*
 * Click handler that jumps playback back five seconds through the controller's player, then
 * refreshes progress and keeps the controls up for three seconds.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

final class RewindClickListener implements View.OnClickListener {
    
	final VideoPlayerListener controller;
	
	RewindClickListener(VideoPlayerListener controller) {
		super();
		this.controller = controller;
	}
	
    public final void onClick(View v) {
        int pos = controller.player.getCurrentPosition() - 5000;
        controller.player.seekTo(pos);
        controller.updateProgress();
        controller.showWithTimeout(3000);
    }
}

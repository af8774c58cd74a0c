/*
 * Seek-bar listener that turns user drags into player seeks, and pauses the controller's automatic
 * progress refresh while a drag is under way.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    
	final VideoPlayerListener controller;
	
	ProgressSeekListener(VideoPlayerListener controller) {
		super();
		this.controller = controller;
	}
	
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
            // The bar runs from 0 to 1000, as the controller sets it. For a 240000 ms video at
            // progress 250, this gives 60000 ms, and the long product keeps the multiplication
            // from overflowing int.
            long newposition = ((long)controller.player.getDuration() * progress) / 1000L;
            controller.player.seekTo((int)newposition);
            if (controller.currentTimeView != null) {
            	controller.currentTimeView.setText(controller.formatTime((int)newposition));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {
        // A one-hour timeout keeps the controls up for the whole drag, and removing message 2
        // stops the periodic refresh from moving the bar under the finger.
        controller.showWithTimeout(3600000);
        controller.dragging = true;
        controller.handler.removeMessages(2);
    }

    public final void onStopTrackingTouch(SeekBar bar) {
        controller.dragging = false;
        controller.updateProgress();
        controller.updatePlayPauseState();
        controller.showWithTimeout(3000);
        // Restarts the refresh loop that was stopped when the drag began.
        controller.handler.sendEmptyMessage(2);
    }
}

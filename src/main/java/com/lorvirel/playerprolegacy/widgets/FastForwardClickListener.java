/*
 * Click handler that jumps playback 15 seconds ahead through the controller's player, then
 * refreshes the progress display and keeps the controls up for three seconds.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.view.View;

final class FastForwardClickListener implements View.OnClickListener {
        
    final VideoPlayerListener controller;
    
    FastForwardClickListener(VideoPlayerListener controller) {
        super();
        this.controller = controller;
    }
    
    public final void onClick(View v) {
        int pos = controller.player.getCurrentPosition() + 15000;
        controller.player.seekTo(pos);
        controller.updateProgress();
        controller.showWithTimeout(3000);
    }
}

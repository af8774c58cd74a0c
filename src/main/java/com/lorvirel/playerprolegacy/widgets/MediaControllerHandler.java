/*
 * Timer messages for the controller, run on the handler's thread: message 1 hides the controls,
 * and message 2 refreshes progress and re-posts itself while the controls are shown, playing and
 * not being dragged.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.os.Handler;
import android.os.Message;

final class MediaControllerHandler extends Handler {
    
	final VideoPlayerListener controller;
	
	MediaControllerHandler(VideoPlayerListener controller) {
		super();
		this.controller = controller;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                controller.hide();
                break;
    
            case 2:
                int pos = controller.updateProgress();
                if (!controller.dragging && controller.shown && controller.player.isPlaying()) {
                    msg = obtainMessage(2);
                    // The delay lands the next refresh on the next whole second of playback: at
                    // 12345 ms, 12345 % 1000 is 345, so the next tick comes 655 ms later.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
        }
    }
}

/*
 * Stops the playback service when a stop message arrives, unless playback, a call or focus pause,
 * keepAlive or a pending track-end message (1) still needs it. stopSelf receives the stored
 * startId.
 */
package com.lorvirel.playerprolegacy;

import android.os.Handler;
import android.os.Message;

final class ServiceStopHandler extends Handler {

    final MediaPlaybackService service;

    ServiceStopHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Check again to make sure nothing is playing right now
        if (MediaPlaybackService.playing || service.pausedByCall || service.keepAlive
                || service.playerHandler.hasMessages(1)) {
            return;
        }
        MediaPlaybackService.releaseAll(service);
        service.stopSelf(service.startId);
    }
}

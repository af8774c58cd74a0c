/*
 * Retries Bluetooth auto-start. Each handled message checks whether audio is routed over A2DP. If
 * it is and nothing is playing, playback starts; if not, the service schedules another check.
 */
package com.lorvirel.playerprolegacy;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

final class BluetoothAudioHandler extends Handler {
    final MediaPlaybackService service;

    BluetoothAudioHandler(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        if (((AudioManager) this.service.getSystemService("audio"))
                .isBluetoothA2dpOn()) {
            // Playback is started only if nothing began playing since the check was scheduled.
            if (!MediaPlaybackService.playing)
                this.service.startPlayback(false);
        } else
            MediaPlaybackService.scheduleA2dpCheck(this.service);
    }
}

/*
 * Pauses the playback service when a call rings audibly or goes off-hook. Once the phone is idle
 * again, it asks the player handler to resume if pausedByCall recorded the pause.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pausing/resuming for {@link TelephonyManager#CALL_STATE_RINGING} and
 * {@link TelephonyManager#CALL_STATE_OFFHOOK}.
 */
final class PhoneCallListener extends PhoneStateListener {

    final MediaPlaybackService service;

    PhoneCallListener(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            int ringvolume = ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE))
                    .getStreamVolume(AudioManager.STREAM_RING);
            // A silent ringer, at volume 0, leaves playback running.
            if (ringvolume > 0) {
                // The resume flag is set when something was playing or the flag was already set,
                // and the position is not negative. Keeping the old flag in the OR preserves it
                // when off-hook follows ringing.
                service.pausedByCall = (MediaPlaybackService.playing || service.pausedByCall)
                        && service.getPosition() >= 0;
                service.pause();
            }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // pause the music while a conversation is in progress
            service.pausedByCall = (MediaPlaybackService.playing || service.pausedByCall)
                    && service.getPosition() >= 0;
            service.pause();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && service.pausedByCall) {
            // start playing again
            service.playerHandler.sendEmptyMessageDelayed(4, 10);
            // Clearing the flag after posting message 4 keeps a repeated idle report from posting
            // another resume.
            service.pausedByCall = false;
        }
    }
}

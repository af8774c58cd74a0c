/*
 * Reacts to a broadcast with an int "state" extra, checked against the telephony call state. It
 * can start playback or clear the transient-loss flag.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    PhoneStateReceiver(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        int i = ((TelephonyManager) paramContext.getSystemService("phone"))
                .getCallState();
        int j = paramIntent.getIntExtra("state", -1);
        // Call state 0 is CALL_STATE_IDLE. Playback starts only with no call, a state extra of 1,
        // headset auto-start enabled and a broadcast that is not a sticky replay.
        if ((!MediaPlaybackService.playing) && (i == 0) && (j == 1)
                && (this.service.settings.isHeadsetAutoStart()) && (!isInitialStickyBroadcast()))
            this.service.play();
        // During a ringing (1) or off-hook (2) call, a state extra of 0 clears
        // pausedByTransientLoss.
        if (((i == 2) || (i == 1)) && (j == 0))
            this.service.pausedByTransientLoss = false;
    }
}

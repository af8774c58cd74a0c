/*
 * Starts playback when a headset is plugged in while no call is active and headset auto-start is
 * on.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class TelephonyReceiver extends BroadcastReceiver {
	final HeadsetMicroService service;
	TelephonyReceiver(HeadsetMicroService service) {
		this.service = service;
	}
	@Override
    public final void onReceive(Context context, Intent intent) {
		// Skipping the sticky replay keeps registration from starting playback just because a
		// headset is already plugged in.
		if (isInitialStickyBroadcast()) {
			return;
		}
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phonestate = telephony.getCallState();
		// State 1 means plugged in; a missing extra gives -1, which never matches.
		int micstate = intent.getIntExtra("state", -1);
		// A ringing or off-hook call blocks auto-start.
		if (phonestate == TelephonyManager.CALL_STATE_IDLE && micstate == 1/*PLUGGED-IN*/ && service.playback.isHeadsetAutoStart()) {
			HeadsetMicroService.startPlayback(context);
		}
    }
}

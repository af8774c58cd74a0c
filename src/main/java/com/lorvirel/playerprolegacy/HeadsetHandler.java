/*
 * Handles a message carrying a Context: if A2DP Bluetooth audio is on, playback starts; otherwise
 * the same context goes back to service.checkBluetoothAudio.
 */
package com.lorvirel.playerprolegacy;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

final class HeadsetHandler extends Handler {
	final HeadsetMicroService service;
	HeadsetHandler(HeadsetMicroService service) {
		this.service = service;
	}
	@Override
	public final void handleMessage(Message msg) {
		// msg.obj must be a Context, or the cast throws ClassCastException.
		Context context = (Context)msg.obj;
        AudioManager am = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
        if (am.isBluetoothA2dpOn()) {
        	HeadsetMicroService.startPlayback(context);
        } else {
        	// Bluetooth audio is still off
        	service.checkBluetoothAudio(context);
        }
    }
}

/*
 * Reacts to Bluetooth broadcasts on behalf of the headset service. On an ACL connection it reads
 * the remote device's class and may ask the service to check for Bluetooth audio. For any other
 * action it reads the profile state and starts playback directly when that state is connected and
 * Bluetooth auto-start is enabled in service.playback.
 */
package com.lorvirel.playerprolegacy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GenreCursorAdapter extends BroadcastReceiver {
	final HeadsetMicroService service;
	GenreCursorAdapter(HeadsetMicroService service) {
		this.service = service;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Sticky broadcasts replayed at registration are skipped, so only fresh connection events
		// can start anything.
		if (isInitialStickyBroadcast()) {
			return;
		}
		String action = intent.getAction();
		if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
			BluetoothDevice deviceConnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int deviceClass = deviceConnected.getBluetoothClass().getDeviceClass();
			// Headphones qualify regardless of the setting, a wearable headset only when
			// auto-start is on, and any other device class is ignored.
			if (deviceClass == 0x418/*AUDIO_VIDEO_HEADPHONES*/ ||
					(deviceClass == 0x404/*AUDIO_VIDEO_WEARABLE_HEADSET*/ && service.playback.isHeadsetBtAutoStart())) {
				service.checkBluetoothAudio(context);
			}
		} else {
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			if (state == 2/*STATE_CONNECTED*/ && service.playback.isHeadsetBtAutoStart()) {
				HeadsetMicroService.startPlayback(context);
			}
		}
	}
}

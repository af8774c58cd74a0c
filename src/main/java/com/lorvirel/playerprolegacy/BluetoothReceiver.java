package com.lorvirel.playerprolegacy;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resumes playback on Bluetooth audio connections when the resumeOnBluetooth setting allows it.
 */
final class BluetoothReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    BluetoothReceiver(MediaPlaybackService paramMediaPlaybackService) {
        this.service = paramMediaPlaybackService;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        // Sticky broadcasts replayed on registration are ignored, so only real connection changes
        // act.
        if (!isInitialStickyBroadcast()) {
            String a2dpAction = "android.bluetooth.device.action.ACL_CONNECTED";
            if (paramIntent.getAction().equals(a2dpAction)) {
                android.bluetooth.BluetoothClass bluetoothClass = ((BluetoothDevice) paramIntent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE"))
                        .getBluetoothClass();
                int i = bluetoothClass.getDeviceClass();
                // Only device classes 1048 and 1028 qualify; for them the A2DP check is scheduled
                // instead of playing right away.
                if (((i != 1048) && (i != 1028))
                        || (MediaPlaybackService.playing) || (!this.service.settings
                        .isHeadsetBtAutoStart()))
                    return;
                MediaPlaybackService.scheduleA2dpCheck(this.service);
            } else {
                // Any other action starts playback when the profile STATE extra equals 2 and
                // nothing is playing.
                if ((paramIntent.getIntExtra("android.bluetooth.profile.extra.STATE", -1) == 2)
                        && (!MediaPlaybackService.playing)
                        && (this.service.settings.isHeadsetBtAutoStart()))
                    this.service.startPlayback(false);
            }
        }
    }
}

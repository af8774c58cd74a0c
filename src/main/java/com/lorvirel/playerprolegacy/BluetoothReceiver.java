/*
 * Auto-starts playback from Bluetooth broadcasts, but only when headset Bluetooth auto-start is
 * enabled and nothing is playing. ACL connection events go through
 * MediaPlaybackService.scheduleA2dpCheck. Every other action is judged by its profile state extra
 * and calls startPlayback(false) directly. A missing state extra defaults to -1, which never
 * counts as connected.
 */
package com.lorvirel.playerprolegacy;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    BluetoothReceiver(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Sticky broadcasts replayed at registration are ignored, so registering the receiver
        // never starts playback from an old state.
        if (!isInitialStickyBroadcast()) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // The device extra is dereferenced without a null check, so connection intents are
                // expected to carry EXTRA_DEVICE.
                BluetoothClass bluetoothClass = ((BluetoothDevice) intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                        .getBluetoothClass();
                int deviceClass = bluetoothClass.getDeviceClass();
                // Only headphones and wearable headsets qualify; for them the A2DP check is
                // scheduled instead of playing right away.
                if (((deviceClass != BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
                        && (deviceClass != BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET))
                        || (MediaPlaybackService.playing) || (!this.service.settings
                        .isHeadsetBtAutoStart()))
                    return;
                MediaPlaybackService.scheduleA2dpCheck(this.service);
            } else {
                // Any other action starts playback when the profile state extra is connected and
                // nothing is playing.
                if ((intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                        == BluetoothProfile.STATE_CONNECTED)
                        && (!MediaPlaybackService.playing)
                        && (this.service.settings.isHeadsetBtAutoStart()))
                    this.service.startPlayback(false);
            }
        }
    }
}

/*
 * Reacts to storage broadcasts for the playback service. On eject it releases and closes the media
 * and calls closeEjectedMedia. On mount it counts the mount, reloads the device id and refreshes
 * state. On the tag-modified action it passes the changed file's path to onTagChanged.
 */
package com.lorvirel.playerprolegacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprolegacy.utils.DeviceIdentity;

final class MediaStateReceiver extends BroadcastReceiver {

    final MediaPlaybackService service;

    MediaStateReceiver(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            MediaPlaybackService.releaseAll(service);
            MediaPlaybackService.closeMedia(service);
            intent.getData().getPath();
            service.closeEjectedMedia();
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            service.mountCount++;
            intent.getData().getPath();
            service.deviceId = DeviceIdentity.getDeviceId(service);
            service.refreshState();
        } else if (action.equals("ACTION_MEDIA_TAG_MODIFIED")) {
            // The intent must carry data, since its path is read directly.
            MediaPlaybackService.onTagChanged(service, intent.getData().getPath());
        }
    }
}

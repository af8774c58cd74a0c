/*
 * Updates play and skip statistics through MusicStatsHelper on the handler's thread. Message 1
 * carries one track path, message 2 a String array, and other codes do nothing.
 */
package com.lorvirel.playerprolegacy;

import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprolegacy.music.MusicStatsHelper;

final class MediaScanHandler extends Handler {

    final MediaPlaybackService service;

    MediaScanHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String playedTrackPath = (String) msg.obj;
                MusicStatsHelper.incrementPlayCount(service, playedTrackPath);
                break;
            case 2:
                // Here msg.obj must be a String[]; the whole array goes to incrementSkipCount.
                String[] filesToScan = (String[]) msg.obj;
                MusicStatsHelper.incrementSkipCount(service, filesToScan);
                break;
            default:
                break;
        }
    }
}

/*
 * On a broadcast, reads the current song from the playback service. If its path differs from the
 * song shown, copies its title, artist, album and ids into the activity's fields and calls
 * loadLyrics.
 */
package com.lorvirel.playerprolegacy.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.lorvirel.playerprolegacy.MusicUtils;

/**
 * When the lyrics follow the music (autochange), a new song makes the screen show its lyrics.
 */
final class MetaChangedReceiver extends BroadcastReceiver {
    final DisplayLyricsActivity activity;

    MetaChangedReceiver(DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!activity.autoChange || MusicUtils.service == null) {
            return;
        }
        try {
            String path = MusicUtils.service.getPath();
            // A null path, or the path already shown, means there is no new song, so a repeated
            // broadcast reloads nothing.
            if (path == null || path.equals(activity.path)) {
                return;
            }
            activity.path = path;
            activity.track = MusicUtils.service.getTrackName();
            activity.artist = MusicUtils.service.getArtistName();
            activity.artistId = MusicUtils.service.getArtistId();
            activity.album = MusicUtils.service.getAlbumName();
            activity.albumId = MusicUtils.service.getAlbumId();
        } catch (RemoteException e) {
            // If a service call fails, no lyrics are loaded.
            return;
        }
        activity.loadLyrics();
    }
}

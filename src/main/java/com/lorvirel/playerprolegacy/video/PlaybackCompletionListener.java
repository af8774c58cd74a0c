/*
 * Advances the playlist held in the activity when a video ends: it bumps the shared position,
 * stops at the end, and otherwise plays the MediaStore video whose id comes next.
 */
package com.lorvirel.playerprolegacy.video;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Plays the next video of the playlist when playback completes.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayerActivity activity;

    PlaybackCompletionListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.playlistPosition += 1;
        // With three ids, position 2 becomes 3 and matches the length, so no new video is started.
        if (activity.playlistPosition == activity.playlistIds.length) {
            activity.onPlaylistFinished();
            return;
        }

        Uri uri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                activity.playlistIds[activity.playlistPosition]);
        activity.videoView.setVideoUri(uri);
        activity.videoView.start();
    }
}

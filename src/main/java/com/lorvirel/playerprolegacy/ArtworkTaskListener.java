package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkSource2;

/** Callbacks of the artwork fetch task. */
final class ArtworkTaskListener extends BackgroundTask {

    final MediaPlaybackActivity activity;

    public ArtworkTaskListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer howUsed = (Integer) result;
        // A positive result is passed on as progress; zero or negative clears the artwork. A null
        // result would throw here.
        if (howUsed.intValue() > 0) {
            MediaPlaybackActivity.updateProgress(activity, howUsed);
        } else {
            MediaPlaybackActivity.clearArtwork(activity);
        }
    }

    @Override
    public final void onProgress(Object[] params) {
        // Starts the load, then replaces any pending message 3 with one 500 ms later so only one
        // is queued.
        activity.artworkTask.load(new ArtworkSource2(activity.albumId, activity.artistId,
                activity.albumName));
        activity.artworkHandler.removeMessages(3);
        Message msg = activity.artworkHandler.obtainMessage(3);
        activity.artworkHandler.sendMessageDelayed(msg, 500);
    }
}

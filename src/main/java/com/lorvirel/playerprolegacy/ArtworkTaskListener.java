package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkSource;

/** Callbacks of the artwork fetch task. */
final class ArtworkTaskListener extends BackgroundTask {

    final MediaPlaybackActivity activity;

    public ArtworkTaskListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer howUsed = (Integer) result;
        // A positive result is the number of pictures saved; zero or negative shows the failure. A null
        // result would throw here.
        if (howUsed.intValue() > 0) {
            activity.showArtSavedToast(howUsed);
        } else {
            activity.showArtFailedToast();
        }
    }

    @Override
    public final void onProgress(Object[] params) {
        // Starts the load, then replaces any pending message 3 with one 500 ms later so only one
        // is queued.
        activity.albumArtWorker.enqueue(new ArtworkSource(activity.albumId, activity.filePath,
                activity.showAlbumArtDefault));
        activity.refreshHandler.removeMessages(3);
        Message msg = activity.refreshHandler.obtainMessage(3);
        activity.refreshHandler.sendMessageDelayed(msg, 500);
    }
}

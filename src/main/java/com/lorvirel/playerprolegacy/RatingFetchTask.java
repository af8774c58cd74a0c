/*
 * Polls the playback service for the current track's rating and hands a found rating to the
 * activity's uiHandler, so the rating bar is set on that handler's looper rather than on the
 * thread that runs this task.
 */
package com.lorvirel.playerprolegacy;

import android.util.Log;

/**
 * Reads the rating of the current track from the service, trying twice 100 ms apart while the
 * service has none yet (-1), and hands it to the screen's UI handler (message 1).
 */
final class RatingFetchTask implements Runnable {
    final MediaPlaybackActivity activity;
    final IMediaPlaybackService service;

    RatingFetchTask(MediaPlaybackActivity activity, IMediaPlaybackService service) {
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void run() {
        // At most two reads: after a first -1 it sleeps 100 ms, and after a second -1 it ends
        // without posting, so the bar keeps whatever it showed.
        for (int i = 0; i < 2; i++) {
            int rating;
            try {
                rating = service.getRating();
            } catch (Exception e) {
                Log.e("MediaPlaybackActivity", "Failed to get rating: ", e);
                return;
            }
            if (rating != -1) {
                activity.uiHandler.obtainMessage(1, Integer.valueOf(rating)).sendToTarget();
                return;
            }
            if (i == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the task quietly, with no second read.
                    return;
                }
            }
        }
    }
}

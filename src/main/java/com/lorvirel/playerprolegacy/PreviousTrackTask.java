/*
 * A Runnable that asks the playback service for the previous track, reaching the service through
 * the listener that created it.
 */
package com.lorvirel.playerprolegacy;

import android.os.RemoteException;

/** Goes to the previous track, off the UI thread. */
final class PreviousTrackTask implements Runnable {
    final RestartOrPreviousClickListener listener;

    PreviousTrackTask(RestartOrPreviousClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The service is read when the task runs, not when it is built, so a disconnect in between
        // turns the task into a no-op.
        IMediaPlaybackService service = listener.activity.playbackService;
        if (service != null) {
            try {
                service.previous();
            } catch (RemoteException ignored) {
            }
        }
    }
}

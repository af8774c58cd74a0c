package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkSource2;

/** Callback that dismisses the dialog and, on success, triggers a delayed artwork refresh. */
final class ArtworkDialogCallback implements ResultCallback {

    final MediaPlaybackActivity activity;

    /**
     * The extra byte constructor just delegates here; both build the same callback.
     */
    private ArtworkDialogCallback(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    ArtworkDialogCallback(MediaPlaybackActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onResult(Object result) {
        Boolean status = (Boolean) result;
        // The dialog is dismissed whatever the result, including a null one.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        // Null counts as failure; only true reloads the artwork and reports progress 1.
        if (status != null && status.booleanValue()) {
            activity.artworkTask.load(new ArtworkSource2(activity.albumId, activity.artistId,
                    activity.albumName));
            activity.artworkHandler.removeMessages(3);
            Message msg = activity.artworkHandler.obtainMessage(3);
            activity.artworkHandler.sendMessageDelayed(msg, 500);
            MediaPlaybackActivity.updateProgress(activity, Integer.valueOf(1));
        }
    }
}

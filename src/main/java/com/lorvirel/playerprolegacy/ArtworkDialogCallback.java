package com.lorvirel.playerprolegacy;

import android.os.Message;

import com.lorvirel.playerprolegacy.artwork.ArtworkSource;

/** Callback that dismisses the dialog and, on success, triggers a delayed artwork refresh. */
final class ArtworkDialogCallback implements ResultCallback {

    final MediaPlaybackActivity activity;

    /**
     * The extra byte constructor just delegates here; both build the same callback.
     */
    ArtworkDialogCallback(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    ArtworkDialogCallback(MediaPlaybackActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onResult(Object result) {
        Boolean status = (Boolean) result;
        // The dialog is dismissed whatever the result, including a null one.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // Null counts as failure; only true reloads the artwork and reports one saved picture.
        if (status != null && status.booleanValue()) {
            activity.albumArtWorker.enqueue(new ArtworkSource(activity.albumId, activity.filePath,
                    activity.showAlbumArtDefault));
            activity.refreshHandler.removeMessages(3);
            Message msg = activity.refreshHandler.obtainMessage(3);
            activity.refreshHandler.sendMessageDelayed(msg, 500);
            activity.showArtSavedToast(1);
        }
    }
}

/*
 * Relays a background album job to the activity. Progress reports refresh each album whose name
 * was reported. Completion either advances progress by the returned count or ends the operation.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * BackgroundTask for handling long-running operations in AlbumBrowserActivity.
 */
final class AlbumOperationTask extends BackgroundTask {
    final AlbumBrowserActivity activity;

    public AlbumOperationTask(AlbumBrowserActivity activity, String name, Long id) {
        super(name, id);
        this.activity = activity;
    }

    @Override
    public void onComplete(Object result) {
        Integer length = (Integer) result;
            
        // A result of 0 or less ends the operation instead of adding progress.
        if (length > 0) {
            AlbumBrowserActivity.updateProgress(activity, length);
        } else {
            AlbumBrowserActivity.onOperationFinished(activity);
        }
    }

    @Override
    public void onProgress(Object[] values) {
        String[] progress = (String[]) values;
        for (int j = 0; j < progress.length; j++) {
            for (int i = 0; i < super.names.length; i++) {
                // names[i] pairs with ids[i], so a reported name refreshes every entry that shares
                // it.
                if (super.names[i].equals(progress[j])) {
                    AlbumBrowserActivity.refreshAlbum(activity, super.ids[i]);
                }
            }
        }
    }
}

/*
 * Completes an album lookup run as a BackgroundTask: the final count picks the activity's count
 * handler or its empty handler, and progress reports map returned strings back to album ids.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.BackgroundTask;

final class AlbumLookupTask extends BackgroundTask {
    final AlbumGridBrowserActivity activity;

    public AlbumLookupTask(AlbumGridBrowserActivity albumGridBrowserActivity, String s,
                           Long albumId) {
        super(s, albumId);
        activity = albumGridBrowserActivity;
    }

    @Override
    public final void onComplete(Object obj) {
        Integer count = (Integer) obj;
        // A count of zero or below is handled as empty.
        if (count.intValue() > 0) {
            AlbumGridBrowserActivity.onCountResult(activity, count);
        } else {
            AlbumGridBrowserActivity.onEmptyResult(activity);
        }
    }

    @Override
    public final void onProgress(Object[] artworkSources) {
        // names and ids come from BackgroundTask as parallel arrays; each reported string adds the
        // id of every matching name, so duplicate names add several ids.
        String[] artworkSourcesCopy = (String[]) artworkSources;
        for (int i = 0; i < artworkSourcesCopy.length; i++) {
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(artworkSourcesCopy[i])) {
                    AlbumGridBrowserActivity.addResult(activity, ids[j]);
                }
            }
        }
    }
}

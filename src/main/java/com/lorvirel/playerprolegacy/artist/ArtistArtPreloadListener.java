/*
 * Listens to a background fetch of artist pictures started from the artist list. The final count
 * picks a success or failure message, and each progress value is an artist name whose row is
 * refreshed as soon as its picture arrives.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching an artist's picture from the artist list: the count found (a toast), and
 * the artists whose picture came, whose rows are refreshed.
 */
final class ArtistArtPreloadListener extends BackgroundTask {
    final ArtistBrowserActivity activity;

    ArtistArtPreloadListener(ArtistBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        // A null result or a count of 0 or less both lead to showArtFailure.
        Integer count = (Integer) result;
        if (count != null && count.intValue() > 0) {
            activity.showArtSuccess(count.intValue());
        } else {
            activity.showArtFailure();
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        for (Object name : values) {
            // Each reported name is matched against the task's names array, and the id at the same
            // index is used, so names and ids must be parallel; every matching index is refreshed,
            // not only the first.
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(name)) {
                    activity.updateArtistArt(names[j], ids[j]);
                }
            }
        }
    }
}

/*
 * Reports the result of an artist-picture fetch back to ArtistAlbumBrowserActivity: a positive
 * final count gives the success toast, anything else the failure toast, and each progress value
 * redraws the matching artist row.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching an artist's picture from the artist-album list: the count found (a toast),
 * and the artists whose picture came, whose rows are refreshed.
 */
final class ArtistAlbumArtListener extends BackgroundTask {
    final ArtistAlbumBrowserActivity activity;

    ArtistAlbumArtListener(ArtistAlbumBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer) result;
        if (count != null && count.intValue() > 0) {
            activity.refreshArtistCount(count.intValue());
        } else {
            activity.onArtistArtFailed();
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        for (Object name : values) {
            // Each reported value is compared with the names array; a match refreshes the row with
            // the id at the same index, so names and ids must stay parallel.
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(name)) {
                    activity.refreshArtistArt(names[j], ids[j]);
                }
            }
        }
    }
}

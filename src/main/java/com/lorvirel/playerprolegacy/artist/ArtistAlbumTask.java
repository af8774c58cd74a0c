/*
 * Callbacks of a background art task on the artist/album screen: a positive result count is passed
 * on as progress, while zero or less ends the task.
 */
package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.BackgroundTask;

final class ArtistAlbumTask extends BackgroundTask {

    final ArtistAlbumBrowserActivity activity;

    public ArtistAlbumTask(ArtistAlbumBrowserActivity activity, String name,
            Long id) {
        super(name, id);
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer) result;
        if (count.intValue() > 0)  {
            activity.updateProgress(count);
        } else {
            activity.onTaskComplete();
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        String[] artists = (String[]) values;
        for (int i = 0; i < artists.length; i++) {
            // For each reported artist name, every index whose name matches gets its album art
            // refreshed with the id at that same index, so duplicate names refresh several
            // entries.
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(artists[i])) {
                    activity.refreshAlbumArt(ids[j]);
                }
            }
        }
    }
}

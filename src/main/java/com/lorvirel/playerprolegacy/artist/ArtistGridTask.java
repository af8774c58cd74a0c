package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Background task whose progress refreshes albums for matching artists and whose zero result ends
 * the task.
 */
final class ArtistGridTask extends BackgroundTask {

    final ArtistGridBrowserActivity activity;

    public ArtistGridTask(ArtistGridBrowserActivity activity, String name,
            Long id) {
        super(name, id);
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer) result;
        // A count of zero means the work is finished; any other count is reported as progress.
        if (count.intValue() == 0) {
            activity.onTaskComplete();
        } else {
            activity.updateProgress(count);
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        String[] artists = (String[]) values;
        for (int i = 0; i < artists.length; i++) {
            // Names are compared by equality, so duplicate names each trigger a load with their
            // own id.
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(artists[i])) {
                    activity.loadAlbumsFor(names[j], ids[j]);
                }
            }
        }
    }
}

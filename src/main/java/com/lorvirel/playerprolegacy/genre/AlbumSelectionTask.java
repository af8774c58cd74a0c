package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Album version of the selection task. Progress names are matched to ids to refresh album art.
 */
final class AlbumSelectionTask extends BackgroundTask {

    final GenreAlbumBrowserActivity activity;

    public AlbumSelectionTask(GenreAlbumBrowserActivity activity, String name, Long id) {
        super(name, id);
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer)result;
        // A count of zero or less clears the album selection.
        if(count.intValue() > 0) {
            this.activity.setAlbumItemSelected(count);
        } else {
            this.activity.clearAlbumItemSelection();
        }
    }

    @Override
    public final void onProgress(Object[] progress) {
        String[] updated = (String[])progress;

        for(int i = 0; i < updated.length; ++i) {
            // All task entries with a matching name are refreshed, duplicates included.
            for(int j = 0; j < this.names.length; ++j) {
                if(this.names[j].equals(updated[i])) {
                    this.activity.updateAlbumViewAfterArtDownload(this.ids[j]);
                }
            }
        }

    }

}

package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching an album's art from the genre-album list: the count found (a toast), and the
 * albums whose art came, whose rows are refreshed.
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
        if(count.intValue() > 0) {
            this.activity.showAlbumArtSuccess(count);
        } else {
            this.activity.showAlbumArtFailure();
        }
    }

    @Override
    public final void onProgress(Object[] progress) {
        String[] updated = (String[])progress;

        for(int i = 0; i < updated.length; ++i) {
            // All task entries with a matching name are refreshed, duplicates included.
            for(int j = 0; j < this.names.length; ++j) {
                if(this.names[j].equals(updated[i])) {
                    this.activity.refreshAlbumArt(this.ids[j]);
                }
            }
        }

    }

}

package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Background task over genre names and ids. It updates the selection when done and refreshes art
 * as names report progress.
 */
final class GenreGridSelectionTask extends BackgroundTask {

    final GenreGridBrowserActivity activity;

    public GenreGridSelectionTask(GenreGridBrowserActivity activity, String name, Long id) {
        super(name, id);
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer)result;
        // Zero or fewer items clears the selection. Unboxing a null result would throw.
        if(count.intValue() > 0) {
            this.activity.setGenreItemSelected(count);
        } else {
            this.activity.clearGenreItemSelection();
        }
    }

    @Override
    public final void onProgress(Object[] progress) {
        String[] updated = (String[])progress;

        for(int i = 0; i < updated.length; ++i) {
            // Each progress name is matched against every task name, so duplicate names all get
            // refreshed.
            for(int j = 0; j < this.names.length; ++j) {
                if(this.names[j].equals(updated[i])) {
                    this.activity.updateArtistViewAfterArtDownload(this.names[j], this.ids[j]);
                }
            }
        }

    }
}

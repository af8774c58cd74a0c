package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching a genre's picture from the genre grid: the count found (a toast), and the
 * genres whose picture came, whose cells are refreshed.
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
        if(count.intValue() > 0) {
            this.activity.showGenreArtSuccess(count);
        } else {
            this.activity.showGenreArtFailure();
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
                    this.activity.updateGenreArt(this.names[j], this.ids[j]);
                }
            }
        }

    }
}

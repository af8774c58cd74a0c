/*
 * Listens for progress and completion of a background genre-art fetch started from the genre-album
 * list. The names and ids passed to the superclass are used to work out which rows to refresh as
 * art arrives.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching a genre's picture from the genre-album list: the count found (a toast), and
 * the genres whose picture came, whose rows are refreshed.
 */
final class GenreArtRefreshCallback extends BackgroundTask {
    final GenreAlbumBrowserActivity activity;

    GenreArtRefreshCallback(GenreAlbumBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast assumes an Integer result; a null count and a count of zero or less both lead
        // to the failure message.
        Integer count = (Integer) result;
        if (count != null && count.intValue() > 0) {
            activity.showGenreArtSuccess(count.intValue());
        } else {
            activity.showGenreArtFailure();
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        // All names in one progress event are processed.
        for (Object name : values) {
            for (int j = 0; j < names.length; j++) {
                // Names are matched with equals against every stored entry, so each matching
                // entry's own id is refreshed; a name the task was not built with does nothing.
                if (names[j].equals(name)) {
                    activity.refreshGenreArt(names[j], ids[j]);
                }
            }
        }
    }
}

/*
 * Listens for progress and completion of a background genre-art fetch started from the
 * genre-artist list. It keeps the activity it reports to, relies on the names and ids held by its
 * superclass, and calls the activity's static helpers with that activity as the first argument.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching genre art from the genre-artist list: the count found (a toast), and the
 * genres whose picture came, whose rows are refreshed.
 */
final class GenreArtTaskListener extends BackgroundTask {
    final GenreArtistBrowserActivity activity;

    GenreArtTaskListener(GenreArtistBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast expects an Integer; a null result or a count of zero or less leads to the
        // failure toast.
        Integer count = (Integer) result;
        if (count != null && count.intValue() > 0) {
            GenreArtistBrowserActivity.showGenreArtSuccess(activity, count.intValue());
        } else {
            GenreArtistBrowserActivity.showGenreArtFailure(activity);
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        // One progress event can report several names, and each is handled in turn.
        for (Object name : values) {
            for (int j = 0; j < names.length; j++) {
                // Every stored entry whose name equals the reported one is refreshed with its own
                // id; reported names that match nothing are skipped.
                if (names[j].equals(name)) {
                    GenreArtistBrowserActivity.refreshGenreArt(activity, names[j], ids[j]);
                }
            }
        }
    }
}

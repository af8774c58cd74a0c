/*
 * Listens for progress and completion of a background genre-art fetch started from the genre list.
 * The names and ids it was built with are kept by the superclass, and this class turns each event
 * into a call on the activity.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching a genre's picture from the genre list: the count found (a toast), and the
 * genres whose picture came, whose rows are refreshed.
 */
final class GenreArtCallback extends BackgroundTask {
    final GenreBrowserActivity activity;

    GenreArtCallback(GenreBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast assumes the task reports an Integer; a null count and a count of zero or less
        // are both shown as a failure.
        Integer count = (Integer) result;
        if (count != null && count.intValue() > 0) {
            activity.showArtSuccess(count.intValue());
        } else {
            activity.showArtFailure();
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        // Every name reported in one progress event is handled, not just the first.
        for (Object name : values) {
            for (int j = 0; j < names.length; j++) {
                // Each reported name is compared with every stored name, so every matching entry's
                // id is refreshed; names that were not stored are ignored.
                if (names[j].equals(name)) {
                    activity.updateGenreArt(names[j], ids[j]);
                }
            }
        }
    }
}

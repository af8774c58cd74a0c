/*
 * Background task built from one artist name and id. On completion, a positive Integer count shows
 * the success notice with that count. On progress, each reported value is matched against the
 * task's names, and every match is refreshed using the id at the same index.
 */
package com.lorvirel.playerprolegacy.genre;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching artist art from the genre-artist list: the count found (a toast), and the
 * artists whose picture came, whose rows are refreshed.
 */
final class ArtistArtTaskListener extends BackgroundTask {
    final GenreArtistBrowserActivity activity;

    ArtistArtTaskListener(GenreArtistBrowserActivity activity, String name, long id) {
        super(name, Long.valueOf(id));
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        Integer count = (Integer) result;
        // A null, zero or negative count all lead to the failure notice.
        if (count != null && count.intValue() > 0) {
            GenreArtistBrowserActivity.showArtistArtSuccess(activity, count.intValue());
        } else {
            GenreArtistBrowserActivity.showArtistArtFailure(activity);
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        // Values are compared with equals against every entry, so duplicate names refresh each
        // matching slot.
        for (Object name : values) {
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(name)) {
                    GenreArtistBrowserActivity.refreshArtistArt(activity, names[j], ids[j]);
                }
            }
        }
    }
}

package com.lorvirel.playerprolegacy.artist;

import com.lorvirel.playerprolegacy.BackgroundTask;

/**
 * Outcome of fetching an artist's picture from the artist grid: the count found (a toast), and the
 * artists whose picture came, whose cells are refreshed.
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
        if (count.intValue() == 0) {
            ArtistGridBrowserActivity.showArtFailure(activity);
        } else {
            ArtistGridBrowserActivity.showArtSuccess(activity, count);
        }
    }

    @Override
    public final void onProgress(Object[] values) {
        String[] artists = (String[]) values;
        for (int i = 0; i < artists.length; i++) {
            for (int j = 0; j < names.length; j++) {
                if (names[j].equals(artists[i])) {
                    ArtistGridBrowserActivity.updateArtistArt(activity, names[j], ids[j]);
                }
            }
        }
    }
}

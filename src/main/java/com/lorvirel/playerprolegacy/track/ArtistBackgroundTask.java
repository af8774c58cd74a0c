/*
 * Runnable that fetches the artist image at most once per activity, caches it on the activity, and
 * paints it as the background of the activity's root layout.
 */
package com.lorvirel.playerprolegacy.track;

import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

final class ArtistBackgroundTask implements Runnable {

    final SearchLyricsActivity activity;

    ArtistBackgroundTask(SearchLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A bitmap already stored on the activity is reused, so only the first run asks
            // ArtworkHelper for the large image.
            if (activity.artwork == null) {
                activity.artwork = ArtworkHelper.getArtistBitmapUnsized(activity.artistId, activity.artist, ImageSize.LARGE);
            }
            MusicUtils.setBackgroundArt(activity.rootLayout, activity.artwork);
        } catch (Exception e) {
            // Any failure in fetching or applying the image is only logged, and the screen keeps
            // its existing background.
            Log.e("SearchLyricsBrowserActivity", "Failed to set artist background: ", e);
        }
    }
}

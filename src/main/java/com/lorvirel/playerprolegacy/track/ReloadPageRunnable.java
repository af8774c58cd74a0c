/*
 * When run, calls the activity's static showArtwork for the activity it was built with.
 */
package com.lorvirel.playerprolegacy.track;

/** Puts the artist picture or the album art behind the lyrics once the page is shown. */
final class ReloadPageRunnable implements Runnable {
    final DisplayLyricsActivity activity;

    ReloadPageRunnable(DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DisplayLyricsActivity.showArtwork(activity);
    }
}

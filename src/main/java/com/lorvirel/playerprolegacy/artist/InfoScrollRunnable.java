/*
 * A Runnable wrapper, so the activity's showArtBackground call can be posted and run later rather
 * than at once.
 */
package com.lorvirel.playerprolegacy.artist;

/**
 * Puts the artist picture behind the info text once the scroll view is laid out.
 */
final class InfoScrollRunnable implements Runnable {
    final ArtistGetInfoActivity activity;

    InfoScrollRunnable(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showArtBackground();
    }
}

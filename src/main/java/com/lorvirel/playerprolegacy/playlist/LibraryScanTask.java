/*
 * Background task that passes the application context and the browser's content source to the
 * stats helper to add new tracks; it returns null and defines no completion step.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.music.MusicStatsHelper;

final class LibraryScanTask extends AsyncTask {

    final PlaylistBrowserActivity browser;

    LibraryScanTask(PlaylistBrowserActivity activity) {
        this.browser = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        MusicStatsHelper.addNewTracksToStats(browser.getApplicationContext(), browser.contentSource);
        return null;
    }
}

/*
 * Background task that asks the LyricsLookup singleton for lyrics and passes the SearchResult to a
 * callback on the main thread. One constructor sets only a file path and the other sets artist,
 * album and title. fetchLyrics decides which of these becomes the query.
 */
package com.lorvirel.playerprolegacy.track;

import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;
import com.lorvirel.playerprolegacy.track.lyrics.LyricsLookup;

public final class LyricsLookupTask extends AsyncTask<Void, Void, SearchResult> {

    private String artist;
    private String album;
    private String title;

    private String path;

    private ResultCallback callback;

    public LyricsLookupTask(String path, ResultCallback callback) {
        super();

        this.path = path;
        this.callback = callback;
    }

    public LyricsLookupTask(String artist, String album, String title, ResultCallback callback) {
        super();

        this.artist = artist;
        this.album = album;
        this.title = title;
        this.callback = callback;
    }

    /**
     * The query is chosen in order of precedence: artist and title together, then path, then
     * artist alone, then title alone. If none is set, the callback gets null. For example, artist
     * "<unknown>" with title "X" and no path falls through to the title-only lookup with "X".
     */
    private SearchResult fetchLyrics() {
        SearchResult result = null;

        // Treat the placeholder artist as missing
        if ("<unknown>".equals(artist)) {
            artist = null;
        }

        if (artist != null && title != null) {
            result = LyricsLookup.getInstance().fetchLyrics(artist, title);
        }
        else if (path != null) {
            result = LyricsLookup.getInstance().fetchLyrics(path);
        }
        else if (artist != null) {
            result = LyricsLookup.getInstance().fetchLyrics(artist);
        }
        else if (title != null) {
            result = LyricsLookup.getInstance().fetchLyrics(title);
        }

        return result;
    }

    @Override
    protected final SearchResult doInBackground(Void... notused) {
        return fetchLyrics();
    }

    @Override
    protected final void onPostExecute(SearchResult result) {
        // This runs on the main thread after doInBackground returns, and the callback sees the
        // result before the superclass hook does.
        callback.onResult(result);
        super.onPostExecute(result);
    }
}

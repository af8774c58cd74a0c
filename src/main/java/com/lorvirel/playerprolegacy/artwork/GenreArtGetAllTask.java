/*
 * Fetches genre art off the UI thread: doInBackground asks FlickrArtFetcher.load for the genre
 * given at construction, and onPostExecute passes the result to the listener on the UI thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

public final class GenreArtGetAllTask extends AsyncTask {

    private String genreName;

    private ResultCallback listener;

    public GenreArtGetAllTask(String genreName, ResultCallback listener) {
        this.genreName = genreName;
        this.listener = listener;
    }

    private SearchResult fetchGenreArt() {
        try {
            FlickrArtFetcher.getInstance();
            return FlickrArtFetcher.load(genreName);
        } catch (Exception ex) {
            Log.e("GenreArtGetAllTask", "genre=" + genreName, ex);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return fetchGenreArt();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        SearchResult result = (SearchResult) obj;
        listener.onResult(result);
        super.onPostExecute(obj);
    }
}

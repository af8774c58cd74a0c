/*
 * Runs an image search for an artist off the main thread and hands the result to the callback once
 * finished. doInBackground performs the search; onPostExecute delivers it on the UI thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

/**
 * Searches for many artist images at once.
 * This is run on a separate asynchronous thread and passes the result back with an listener.
 */
public final class ArtistArtGetAllTask extends AsyncTask {
	private final ResultCallback callback;
	private final String artistName;
	private final int count;
	
	public ArtistArtGetAllTask(final String artistName, final int count, final ResultCallback callback) {
		super();
		this.artistName = artistName;
		this.callback = callback;
		this.count = count;
	}
	
	private SearchResult fetchArtistArt() {
		SearchResult results = null;
		try
		{
			// The returned instance is unused; searchArt is called statically below.
			GoogleArtFinder.getInstance();
			final int GOOGLE_PAGE_SIZE = 10;
			// Asks for up to count results in pages of ten.
			results = GoogleArtFinder.searchArt(this.artistName, GOOGLE_PAGE_SIZE, false, this.count);
		}
		catch (final Exception e)
		{
			// Any failure is logged and leaves results null, so the callback then receives null.
			Log.e("ArtistArtGetAllTask", "artist=" + this.artistName, e);
		}
		return results;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		return this.fetchArtistArt();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final SearchResult results = (SearchResult)result;
		this.callback.onResult(results);
		super.onPostExecute(results);
	}
}

/*
 * Fetches artist information as an ArtworkSet off the main thread and passes it to the callback on
 * completion.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkSet;

/**
 * Fetches the information about an artist.
 * This is run on a separate asynchronous thread and passes the result back with an listener.
 */
public final class ArtistInfoTask extends AsyncTask {
	private ResultCallback callback;
	private String artistName;
	
	public ArtistInfoTask(final String artistName, final ResultCallback callback) {
		super();
		this.artistName = artistName;
		this.callback = callback;
	}
	
	private ArtworkSet fetchInfo() {
		ArtworkSet results = null;
		try
		{
			// The instance returned here is unused; getArtistInfo is called statically.
			LastFmArtClient.getInstance();
			results = LastFmArtClient.getArtistInfo(this.artistName);
		}
		catch (final Exception e)
		{
			// Any exception is logged and leaves results null, so the callback receives null.
			Log.e("ArtistGetInfoTask", "artist=" + this.artistName, e);
		}
		return results;
	}
	
	@Override
	protected final Object doInBackground(final Object[] params) {
		return this.fetchInfo();
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final ArtworkSet items = (ArtworkSet)result;
		this.callback.onResult(items);
		super.onPostExecute(items);
	}
}

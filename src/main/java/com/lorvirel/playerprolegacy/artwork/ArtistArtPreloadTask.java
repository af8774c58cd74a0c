/*
 * Loads art for a list of artists in the background, reporting each artist that succeeded through
 * onProgress and the total through onComplete. The shown constructor wraps one artist into
 * one-element arrays, so the loop runs once.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

/**
 * Loads the art of the given artists in the background and reports every
 * artist that was updated to the listener.
 */
public final class ArtistArtPreloadTask extends AsyncTask {
    private ArtworkUpdateListener listener;
    
    private String[] artistNames;
    private long[] artistIds;
    private Context context;
    
    public ArtistArtPreloadTask(Context context, final long artistId, final String artistName, final ArtworkUpdateListener listener) {
	    super();
	    this.context = context;
        this.artistNames = new String[] {artistName};
        this.artistIds = new long[] {artistId};
	    this.listener = listener;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
    	int count = 0;
        for (int i = 0; i < artistNames.length; ++i) {
	        // Only a true return counts; each success evicts the artist's large and square cached
	        // images so later reads pick up the new art.
	        if (ArtworkHelper.loadArtistArt(context, artistIds[i], artistNames[i])) {
	        	++count;
		    	ArtworkCache.evictLargeAndSquare(artistIds[i]);
	            // The String array becomes the varargs array itself, which is why onProgressUpdate
	            // can cast values straight back to String[].
	            publishProgress(new String[] {artistNames[i]});
	        }
        }
        return Integer.valueOf(count);
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
    	Integer count = (Integer)result;
    	// Receives the number of successful loads, for example 0 when the single load failed.
    	this.listener.onComplete(count);
        super.onPostExecute(count);
    }

    @Override
    protected final void onProgressUpdate(final Object[] values) {
        String[] artistName = (String[])values;
        this.listener.onProgress(artistName);
        super.onProgressUpdate(values);
    }
}

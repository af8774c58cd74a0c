/*
 * Saves a new image as an artist's art in the background and reports success as a Boolean to the
 * callback. Each constructor fills one input, and applyArt picks the first non-null in the order
 * uri, source, url, path. The third constructor sets both url and path, so path is used only when
 * url is null. Every successful save evicts the artist's large and square cached images so later
 * loads read the new art.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Saves the artist art from a uri, an image, a stored file or a path.
 * This is run on a separate asynchronous thread to avoid locking up the UI. 
 */
public final class ArtistArtSetTask extends AsyncTask {
	private ArtworkImageMap source;
	private Uri uri;
	private String url;
	private String path;
	private Context context;
	private ResultCallback callback;
	private long artistId;
	private String artistName;
	
	public ArtistArtSetTask(final Context context, final long artistId, final String artistName, final Uri uri, final ResultCallback callback) {
		super();
		this.context = context;
		this.artistId = artistId;
		this.artistName = artistName;
		this.uri = uri;
		this.callback = callback;
	}

	public ArtistArtSetTask(final Context context, final long artistId, final String artistName, final ArtworkImageMap source, final ResultCallback callback) {
		super();
		this.context = context;
		this.artistId = artistId;
		this.artistName = artistName;
		this.source = source;
		this.callback = callback;
	}

	public ArtistArtSetTask(final Context context, final long artistId, final String artistName, final String url, final String path, final ResultCallback callback) {
		super();
		this.context = context;
		this.artistId = artistId;
		this.artistName = artistName;
		this.url = url;
		this.path = path;
		this.callback = callback;
	}

	private Boolean applyArt() {
		if (this.uri!= null) {
	        ContentResolver resolver = this.context.getContentResolver();

			// Look up the file path behind the uri
	        String realPath = null;
	    	// Asks the provider for the _data column to learn the file path behind the uri.
	    	Cursor cursor = MediaStore.Images.Media.query(resolver, this.uri, new String[] {"_data"});
	    	if (cursor != null) {
	            // Only the first row is read; an empty cursor leaves realPath null.
	            if (cursor.moveToFirst()) realPath = cursor.getString(0);
	            cursor.close();
			}
	    	// With a real path the file is saved directly; without one the content is read through
	    	// a stream instead.
	    	if (realPath != null)
	    	{
	    		File file = new File(realPath);
	    		if (ArtworkHelper.saveArtistFile(this.context, this.artistId, this.artistName, file))
			    {
			    	ArtworkCache.evictLargeAndSquare(this.artistId);
			    	return Boolean.TRUE;
			    }
	    	}
	    	else
	    	{
		        // Try to pull it live from the source
		        InputStream stream = null;
		        try {
		            stream = resolver.openInputStream(this.uri);
		        }
		        catch (FileNotFoundException ex) {
	                // A missing target is logged and leaves stream null, so the method falls
	                // through to FALSE.
	                Log.e("ArtistArtHelper", "Could not open stream to: ", ex);
		        }
				if (stream != null)
				{
				    if (ArtworkHelper.saveArtistStream(this.context, this.artistId, this.artistName, stream))
				    {
				    	ArtworkCache.evictLargeAndSquare(this.artistId);
				    	return Boolean.TRUE;
				    }
				}
	    	}
		}
		else if (this.source != null)
		{
			if (ArtworkHelper.saveArtistArt(this.context, this.artistId, this.artistName, this.source))
		    {
		    	ArtworkCache.evictLargeAndSquare(this.artistId);
		    	return Boolean.TRUE;
		    }
		}
		else if (this.url != null)
		{
			// The bytes come from ArtworkRetriever for the url; null bytes mean no save is
			// attempted.
			byte[] coverBytes = ArtworkRetriever.getEmbeddedArt(this.context, this.url);
			if (coverBytes != null)
			{
			    if (ArtworkHelper.saveArtistBytes(this.context, this.artistId, this.artistName, coverBytes))
			    {
			    	ArtworkCache.evictLargeAndSquare(this.artistId);
			    	return Boolean.TRUE;
			    }
			}
		}
		else if (this.path != null)
		{
			File file = new File(this.path);
    		if (ArtworkHelper.saveArtistFile(this.context, this.artistId, this.artistName, file))
		    {
		    	ArtworkCache.evictLargeAndSquare(this.artistId);
		    	return Boolean.TRUE;
		    }			
		}
		// Reached whenever the chosen input fails or no input was set.
		return Boolean.FALSE;
	}
	
	@Override
	protected final Object doInBackground(final Object[] params) {
		return this.applyArt();
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean successful = (Boolean)result;
		// Delivered on the UI thread as TRUE or FALSE, never null.
		this.callback.onResult(successful);
		super.onPostExecute(successful);
	}
}

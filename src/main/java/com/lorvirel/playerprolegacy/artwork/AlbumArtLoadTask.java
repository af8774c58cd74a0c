package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Saves user-chosen artwork for one album from a content uri or a file path; each constructor sets
 * only one of the two.
 */
public final class AlbumArtLoadTask extends AsyncTask {
	private final Context context;
	private final ResultCallback listener;
	private final long albumId;
	private final String trackPath;
	private final String album;
	private final Uri uri;
	private final String filePath;
	
	// ----------------------- constructor -----------------------------
	public AlbumArtLoadTask(Context context, 
			String trackPath,
			String album, 
			long albumId,
			Uri uri, 
			ResultCallback listener) {
		this.context = context;
		this.trackPath = trackPath;
		this.album = album;
		this.albumId = albumId;
		this.uri = uri;
		this.listener = listener;
		filePath = null;
	}
	
	public AlbumArtLoadTask(Context context, 
			String trackPath,
			String album, 
			long albumId,
			String filePath, 
			ResultCallback listener) {
		this.context = context;
		this.trackPath = trackPath;
		this.album = album;
		this.albumId = albumId;
		this.filePath = filePath;
		this.listener = listener;
		uri = null;
	}

	// ----------------- override for AsyncTask ------------------------
	@Override
	protected final Object doInBackground(Object[] arg0) {
		return loadArt();
	}

	/**
	 * Saves the artwork taken from the uri, the file or the embedded picture, in that
	 * order, and clears the cached bitmaps of the album on success.
	 */
	private Boolean loadArt() {
		String filename = null;
		File file = null;
		InputStream imagestream = null;
		
		if (filePath != null) {
			file = new File(filePath);
			filename = filePath;
		}
		
		// A uri that maps to a file path is treated as a file; only otherwise is a stream opened.
		if (uri != null) {
			// Resolve the file path behind a content uri
			final Cursor c = MediaStore.Images.Media.query(context.getContentResolver(), uri,
					new String[] { MediaStore.Images.Media.DATA });
			if (c != null) {
				if (c.moveToFirst()) {
					filename = c.getString(0);
				}
				c.close();
			}
		
			if (filename != null) {
				file = new File(filename);
			} else {
				// Otherwise try getting a stream from this uri
				try {
					imagestream = context.getContentResolver().openInputStream(uri);
				} catch (FileNotFoundException e) {
					Log.e("AlbumArtHelper", "Could not open stream to: ", e);
				}
			}
		}
		
		// Each source is tried only if the one before it is missing or failed, and the caches are
		// evicted only on success.
		if (imagestream != null && AlbumArtHelper.saveAlbumArtStream(context, trackPath, album, albumId, imagestream)) {
			// stream worked, clear bitmap cache
			ArtworkCache.evictIdCaches(Long.valueOf(albumId));
			return Boolean.TRUE;
		} else if (file != null && AlbumArtHelper.saveAlbumArtFile(context, trackPath, null, album, albumId, file)) {
			// file copied, clear bitmap cache
			ArtworkCache.evictIdCaches(Long.valueOf(albumId));
			return Boolean.TRUE;
		} else if (trackPath != null) {
			// The track's own file is searched for an embedded picture.
			final byte[] buffer = ArtworkRetriever.getEmbeddedArt(context, trackPath);
			if (buffer != null && AlbumArtHelper.saveAlbumArtBytes(context, trackPath, null, album, albumId, buffer)) {
				ArtworkCache.evictIdCaches(Long.valueOf(albumId));
				return Boolean.TRUE;
			}
		}
	
		return Boolean.FALSE;
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		listener.onResult((Boolean) obj);
		super.onPostExecute(obj);
	}

}

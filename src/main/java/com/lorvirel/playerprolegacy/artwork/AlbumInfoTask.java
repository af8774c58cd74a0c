/*
 * Fetches album info for an artist and album name on a background thread through LastFmArtClient.
 * It hands the ArtworkInfo to the listener on the main thread, or null if any exception was
 * thrown.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;

public final class AlbumInfoTask extends AsyncTask {
	
	private ResultCallback listener;
	private String artist;
	private String album;

	// --------------------- constructor -------------------------------
	public AlbumInfoTask(String album, String artist, ResultCallback listener) {
		// Null names stay null; other names are trimmed before the lookup.
		this.artist = (artist != null) ? artist.trim() : null;
		this.album = (album != null) ? album.trim() : null;
		this.listener = listener;
	}

	// ---------------------- overrides for AsyncTask -------------------------
	@Override
	protected final Object doInBackground(Object[] arg0) {
		return fetchAlbumInfo();
	}

	private ArtworkInfo fetchAlbumInfo() {
		ArtworkInfo result = null;
		try {
			// getInstance is called before the static getAlbumInfo.
			LastFmArtClient.getInstance();
			result = LastFmArtClient.getAlbumInfo(artist, album);
		} catch (Exception ex) {
			// The exception is only logged, and the result stays null.
			Log.e("AlbumGetInfoTask", "album=" + album + ",artist=" + artist, ex);
		}
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object obj) {
		listener.onResult((ArtworkInfo) obj);
		super.onPostExecute(obj);
	}

}

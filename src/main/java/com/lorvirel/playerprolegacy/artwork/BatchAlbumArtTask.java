/*
 * Finds and saves album artwork through AlbumArtHelper.findAndSaveAlbumArt for albums held in
 * parallel arrays, one index per album. Both constructors fill arrays of length one. The first
 * takes artist and album artist names and leaves song count and years null; the second takes song
 * count and years and leaves the names null. For each saved album the task evicts its cached
 * bitmaps and publishes its name as progress. At the end it reports the number saved to the
 * ArtworkUpdateListener on the main thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

public final class BatchAlbumArtTask extends AsyncTask {
	private Context context;
	private ArtworkUpdateListener listener;
	/**
	 * These arrays must all have the length of albumNames, since the loop indexes every one with
	 * the same i.
	 */
	private String[] paths;
	private String[] albumNames;
	private String[] artistNames;
	private String[] albumArtists;
	private String[] numSongs;
	private String[] minYears;
	private String[] maxYears;
	private long[] albumIds;
	private boolean internet;
	
	// ----------------------- constructor -----------------------------
	public BatchAlbumArtTask(Context context, 
			String artist,
			String albumArtist,
			String album, 
			String path,
			long albumId, 
			boolean internet,
			ArtworkUpdateListener listener) {
		paths = new String[1];
		paths[0] = path;
		
		albumNames = new String[1];
		albumNames[0] = album;
		
		artistNames = new String[1];
		artistNames[0] = artist;
		
		albumArtists = new String[1];
		albumArtists[0] = albumArtist;
		
		numSongs = new String[1];
		numSongs[0] = null;
		
		minYears = new String[1];
		minYears[0] = null;
		
		maxYears = new String[1];
		maxYears[0] = null;
		
		albumIds = new long[1];
		albumIds[0] = albumId;
		this.listener = listener;
		this.context = context;
		this.internet = internet;
	}

	// ----------------------- constructor -----------------------------
	public BatchAlbumArtTask(Context context, 
			String album, 
			String path,
			String numSongs,
			String minYear,
			String maxYear,
			long albumId, 
			boolean internet,
			ArtworkUpdateListener listener) {
		paths = new String[1];
		paths[0] = path;
		
		albumNames = new String[1];
		albumNames[0] = album;
		
		artistNames = new String[1];
		artistNames[0] = null;
		
		albumArtists = new String[1];
		albumArtists[0] = null;
		
		this.numSongs = new String[1];
		this.numSongs[0] = numSongs;
		
		this.minYears = new String[1];
		this.minYears[0] = minYear;
		
		this.maxYears = new String[1];
		this.maxYears[0] = maxYear;
		
		albumIds = new long[1];
		albumIds[0] = albumId;
		this.listener = listener;
		this.context = context;
		this.internet = internet;
	}
	
	// ----------------- override for AsyncTask ------------------------
	@Override
	protected final Object doInBackground(Object[] arg0) {
		int numArt = 0;
		for (int i = 0; i < albumNames.length; i++) {
			// With the first constructor this lookup always runs, because its song count and years
			// are null. With the second it runs only when one of them is null, and then a matching
			// row overwrites all three.
			if (numSongs[i] == null || minYears[i] == null || maxYears[i] == null) {
				// Use the album cursor to get the number of songs and release years.
				final String[] columns = new String[] {
						MediaStore.Audio.Albums._ID,							
						MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
						MediaStore.Audio.AlbumColumns.FIRST_YEAR,
						MediaStore.Audio.AlbumColumns.LAST_YEAR						
				};
				// The id is concatenated into the where clause. A cursor with no row leaves the
				// null values in place.
				final String where = MediaStore.Audio.Albums._ID+"="+String.valueOf(albumIds[i]);
				final Cursor c = MusicUtils.query(context,
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
						columns,
						where, 
						null, 
						MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
				if (c != null) {
					if (c.moveToFirst()) {
						numSongs[i] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
						minYears[i] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.FIRST_YEAR));
						maxYears[i] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.LAST_YEAR));
					}
					c.close();
				}
			}
			// A failed save is neither counted nor published.
			final boolean result = AlbumArtHelper.findAndSaveAlbumArt(context, artistNames[i], albumArtists[i], null, albumNames[i], albumIds[i], paths[i], internet);
			if (result) {
				ArtworkCache.evictIdCaches(Long.valueOf(albumIds[i]));
				// publishProgress receives this String[] itself as its varargs array, so
				// onProgressUpdate can cast its values back to String[].
				publishProgress(new String[] {albumNames[i]});
				numArt++;
			}
		}
		
		// With one album the count is 0 or 1. It is boxed to Integer for onPostExecute.
		return numArt;
	}

	@Override
	public final void onPostExecute(Object obj) {
		listener.onComplete((Integer) obj);
		super.onPostExecute(obj);
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		listener.onProgress((String[]) values);
		super.onProgressUpdate((String[]) values);
	}

}

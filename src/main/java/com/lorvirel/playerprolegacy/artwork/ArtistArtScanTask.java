/*
 * Queries the media store for music tracks with an artist, optionally limited to one folder, and
 * for each artist whose large cached image file is absent or empty sends an ARTIST_ART_UPDATE
 * broadcast through an ArtworkServiceConnection. The number of broadcasts reaches the callback on
 * the UI thread.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.io.File;

/**
 * Scans the library for artists without cached art and sends an update broadcast for each of them.
 */
public final class ArtistArtScanTask extends AsyncTask {
	private final String folderPath;
	private final Context context;
	private final ResultCallback callback;
	
	public ArtistArtScanTask(final Context context, final String folderPath, final ResultCallback callback) {
		super();
		this.callback = callback;
		this.context = context;
		this.folderPath = folderPath;
	}
	
	@Override
	protected final Object doInBackground(final Object... params) {
		Integer result = null;
		// If storage is not mounted or the cache folder does not exist, result stays null and the
		// callback receives null rather than 0.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final File cacheDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if (cacheDir.exists())
			{
				// Create the query to find all artists
				String whereClause;
				String[] selectionArgs;
				// A null folder scans the whole library; otherwise the LIKE pattern limits rows to
				// paths under it, e.g. "/sdcard/Music" becomes "/sdcard/Music/%".
				if (this.folderPath == null)
				{
					whereClause = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.AudioColumns.ARTIST + " != ''"; 
					selectionArgs = null;
				}
				else
				{
					whereClause = MediaStore.Audio.AudioColumns.DATA + " LIKE ? AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.AudioColumns.ARTIST + " != ''"; 
					selectionArgs = new String[] {this.folderPath + "/%"};
				}
				// The query returns one row per track, with the artist id aliased to _id.
				final Cursor cursor = MusicUtils.query(this.context,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						new String[] {MediaStore.Audio.AudioColumns.ARTIST_ID + " AS _id", MediaStore.Audio.AudioColumns.ARTIST},
		        		whereClause,
						selectionArgs,
						null);
		
				if (cursor != null)
				{
					int count = 0;
					final ArtworkServiceConnection broadcaster = new ArtworkServiceConnection();
					final StringBuilder sb = new StringBuilder();
					while (cursor.moveToNext())
					{
						final long artistId = cursor.getLong(0); // ArtistColumns.ARTIST_ID
						final String artistName = cursor.getString(1); // ArtistColumns.ARTIST
						// Unknown artists are skipped and never broadcast.
						if (!MusicUtils.isUnknown(artistName))
						{
							// Generate an artist hash
							final String artistHash = ArtworkHelper.getArtistHash(artistId, artistName);
							if (artistHash != null)
							{
								// The builder is cleared and reused for each row; the name joins
								// the fixed prefix, the artist hash and the lowercased text of
								// ImageSize.LARGE, ending in ".ppo".
								sb.delete(0, sb.length());
								sb.append("playerpro.artist.");
								sb.append(artistHash);
								sb.append(".");
								sb.append(ImageSize.LARGE.toString().toLowerCase());
								sb.append(".ppo");
						    	final File jpgOrig = new File(cacheDir, sb.toString());
						    	// A missing file or a zero-length file both count as having no
						    	// art.
						    	if (!jpgOrig.exists() || (jpgOrig.exists() && jpgOrig.length() == 0L))
						    	{
									final Intent intent = new Intent();
									intent.setAction("ARTIST_ART_UPDATE");
									intent.putExtra("artist", artistName);
									intent.putExtra("artistid", artistId);
									broadcaster.dispatch(this.context, intent);
									// The count is the number of broadcasts dispatched, one per
									// qualifying row.
									++count;
						    	}
							}
						}
					}
					// The connection is released once after all dispatches, before the cursor is
					// closed.
					broadcaster.release(this.context);
					cursor.close();
					result = Integer.valueOf(count);
				}
				else
				{
					// A null cursor yields 0.
					result = Integer.valueOf(0);
				}
			}
		}
		return result;
	}
	
	@Override
	public final void onPostExecute(final Object result) {
		final Integer count = (Integer)result;
		this.callback.onResult(count);
		super.onPostExecute(count);
	}
}

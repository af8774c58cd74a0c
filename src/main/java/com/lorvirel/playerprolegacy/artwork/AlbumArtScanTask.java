/*
 * Requests missing album artwork when external storage is mounted and a PlayerPro/Albums folder
 * exists on it. It queries albums with a non-empty name, optionally only those with music files
 * under one folder. For each album whose key maps to an absent or empty artwork file, it sends an
 * ALBUM_ART_UPDATE intent with the album's artist, name, track count, years and id, and with
 * internet set to true. The number of requests sent is delivered to the listener on the main
 * thread.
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

import java.io.File;

/**
 * Async task to download all missing album art from the internet. 
 */
public final class AlbumArtScanTask extends AsyncTask {
	private final Context context;
	private final String folder;
	private final ResultCallback listener;
	
	// ----------------------- constructor -----------------------------
	public AlbumArtScanTask(Context context, 
			String folder,
			ResultCallback listener) {
		this.listener = listener;
		this.context = context;
		this.folder = folder;
	}

	// ----------------- override for AsyncTask ------------------------
	@Override
	protected final Object doInBackground(Object[] arg0) {
        // An unmounted card and a missing albums folder both fall through to return null, and the
        // listener then receives a null Integer.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Integer finished = null;
			final File albumsDirectory = new File(Environment.getExternalStorageDirectory(),
					"/PlayerPro/Albums");
			if (albumsDirectory.exists()) {
				final Cursor albums;
				if (folder == null) {
					albums = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
							new String[] {
								MediaStore.Audio.Albums._ID,
								MediaStore.Audio.Albums.ARTIST,
								MediaStore.Audio.Albums.ALBUM,
								MediaStore.Audio.Albums.NUMBER_OF_SONGS,
								MediaStore.Audio.Albums.FIRST_YEAR,
								MediaStore.Audio.Albums.LAST_YEAR
							}, 
							MediaStore.Audio.Albums.ALBUM + " != ''", 
							null, 
							null);
				} else {
					// The subquery takes album ids from audio_meta rows that are music and whose
					// path matches folder + "/%". As a result, only albums with at least one track
					// under the folder are listed.
					albums = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
							new String[] {
								MediaStore.Audio.Albums._ID,
								MediaStore.Audio.Albums.ARTIST,
								MediaStore.Audio.Albums.ALBUM,
								MediaStore.Audio.Albums.NUMBER_OF_SONGS,
								MediaStore.Audio.Albums.FIRST_YEAR,
								MediaStore.Audio.Albums.LAST_YEAR
							}, 
							MediaStore.Audio.Albums._ID + " IN (SELECT DISTINCT " + MediaStore.Audio.Media.ALBUM_ID + " FROM audio_meta" + 
							" WHERE " + MediaStore.Audio.Media.DATA + " LIKE ? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1) AND " +
							MediaStore.Audio.Albums.ALBUM + " != ''", 
							new String[] {
								// search value
								folder + "/%",
							  }, 
							null);
				}
				
				// A fresh cursor starts before its first row, so the moveToNext loop visits every
				// row without moveToFirst.
				if (albums != null) {
					StringBuilder filename = new StringBuilder();
					ArtworkServiceConnection broadcaster = new ArtworkServiceConnection();
					int numAlbums = 0;
					// loop through queried albums
					while (albums.moveToNext()) {
						// Columns are read by position, so indexes 0 to 5 follow the projection
						// order: id, artist, album, song count, first year, last year.
						final long albumId = albums.getLong(0);
						final String key = AlbumArtHelper.getAlbumKey(context, null, null, Long.valueOf(albumId));
						// Albums without a key are skipped and not counted.
						if (key == null) {
							// no key for this album
							continue;
						}
						// The builder is cleared and reused for each album. For example, a key
						// "abc" gives the file "playerpro.album.abc.ppo" in the albums folder.
						filename.delete(0, filename.length());
						filename.append("playerpro.album.");
						filename.append(key);
						filename.append(".ppo");
						File file = new File(albumsDirectory, filename.toString());

						// skip albums whose artwork file exists and is not empty
						if (file.exists() && (!file.exists() || file.length() != 0)) {
							continue;
						}

						// Reached only when the file is absent or has zero length, so empty files
						// are requested again.
						final Intent intent = new Intent();
						intent.setAction("ALBUM_ART_UPDATE");
						intent.putExtra("artist", albums.getString(1));
						intent.putExtra("album", albums.getString(2));
						intent.putExtra("numtracks", albums.getString(3));
						intent.putExtra("firstyear", albums.getString(4));
						intent.putExtra("lastyear", albums.getString(5));
						intent.putExtra("albumid", albumId);
						intent.putExtra("internet", true);
						broadcaster.dispatch(context, intent);
						// The count reflects requests sent, not artwork actually saved.
						numAlbums++;
					}
					broadcaster.release(context);
					albums.close();
					finished = Integer.valueOf(numAlbums);
				} else {
					finished = Integer.valueOf(0);
				}
				return finished;
			}
        }
        
		return null;
	}

	@Override
	public final void onPostExecute(Object obj) {
		listener.onResult((Integer) obj);
		super.onPostExecute(obj);
	}

}

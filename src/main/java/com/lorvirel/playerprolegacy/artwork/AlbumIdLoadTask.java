/*
 * Walks the music rows in MediaStore, optionally only files under one folder, and calls
 * AlbumArtHelper.hasNoAlbumArt once per album with that album's first non-null file path. Rows are
 * sorted by album key so an album's rows sit together. The walk stops after 600 albums or when the
 * task is cancelled.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;

public final class AlbumIdLoadTask extends AsyncTask {

	private final Context context;
	private final String path;

	public AlbumIdLoadTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	private Boolean queryAlbumIds() {
		try {
			String where;
			String[] selectionArgs = null;
			if(path == null) {
				where = "is_music=1";
			} else {
				where = "_data LIKE ? AND is_music=1";
				// Matches every file under the folder, e.g. "/sdcard/Music" becomes
				// "/sdcard/Music/%".
				selectionArgs = new String[] { path + "/%" };
			}
			Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
					"album_id", "_data", "album"
			}, where, selectionArgs, "album_key");
			if(cursor != null && cursor.moveToFirst()) {
				long lastAlbumId = -1;
				int numAlbums = 0;
				do {
					// A failure on one row is swallowed so the walk goes on with the next row.
					try {
						long albumId = cursor.getLong(0);
						// Only consecutive duplicates are skipped, which relies on the album_key
						// ordering. A row with a null path leaves lastAlbumId unchanged, so the
						// album's next row is tried.
						if(albumId != lastAlbumId) {
							String path = cursor.getString(1);
							if(path != null) {
								AlbumArtHelper.hasNoAlbumArt(path, albumId);
								lastAlbumId = albumId;
								numAlbums++;
							}
						}
					} catch(Exception ignored) {
					}
				} while(cursor.moveToNext() && numAlbums < 600 && !isCancelled());
			}
			if(cursor != null) {
				cursor.close();
			}
		} catch(Exception e) {
			Log.e("ArtworkHelper", "Failed to load album unknown: ", e);
		}
		// Always true, even when the query failed; errors are only logged.
		return true;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.queryAlbumIds();
	}

}

/*
 * Walks the distinct album ids of music files in the media store, optionally limited to one
 * folder, and tries to load each album's square artwork bitmap through ArtworkCache. When an album
 * has no usable artwork, it sends an ALBUM_ART_UPDATE intent with the album id and the internet
 * flag through one ArtworkServiceConnection. Mode 1 uses loadIdOptionsBitmap, mode 0 uses
 * getArtistHolderWithOptions, and any other mode sends nothing.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.MusicUtils;

public final class AlbumArtPreloadTask extends AsyncTask {
	private final Context context;
	private final String folder;
	private final int size;
	private final int mode;
	private final boolean internet;
	private final ArtworkServiceConnection broadcaster;

	public AlbumArtPreloadTask(Context context, int mode, String folder, int size, boolean internet) {
		this.context = context;
		this.folder = folder;
		this.size = size;
		this.mode = mode;
		this.internet = internet;
		broadcaster = new ArtworkServiceConnection();
	}

	private Void preloadAlbumArt() {
		try {
			Cursor albumCursor;
			String where = "_data LIKE ? AND is_music=1";
			String[] search = null;
			// A null folder drops the LIKE clause and its argument, so every music file counts.
			// Otherwise "/sdcard/Music" becomes the pattern "/sdcard/Music/%", which matches files
			// at any depth below that folder.
			if (folder == null) {
				search = null;
				where = "is_music=1";
			} else {
				search = new String[] { folder + "/%" };
			}

			// Prefixing the column with "distinct" makes the query return each album id once, in
			// column 0.
			albumCursor = MusicUtils.query(context,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { "distinct " + MediaStore.Audio.Media.ALBUM_ID },
					where,
					search,
					null);

			if (albumCursor != null && albumCursor.moveToFirst()) {
				BitmapFactory.Options options = null;

				// Get default options for bitmap
				options = new BitmapFactory.Options();
				// One options object and its 32 KB scratch buffer are reused for every decode in
				// the loop. RGB_565 stores two bytes per pixel.
				options.inTempStorage = new byte[32 * 1024];
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				int columnIdx = 0;
				BitmapResult result = null;
				// Cancellation is checked after each album, so a cancelled task stops after
				// finishing the current id.
				do {
					long id = albumCursor.getLong(columnIdx);
					if (mode == 1) {
						if (ArtworkCache.loadIdOptionsBitmap(context, Long.valueOf(id), size, size, options) == null) {
							// no artwork found, request an update
							Intent intent = new Intent();
							intent.setAction("ALBUM_ART_UPDATE");
							intent.putExtra("albumid", id);
							intent.putExtra("internet", internet);
							broadcaster.dispatch(context, intent);
						}
					} else if (mode == 0) {
						result = ArtworkCache.getArtistHolderWithOptions(context, Long.valueOf(id), size, size, options);
						// In mode 0 an update is requested only when no bitmap came back and the
						// result reports fromCache.
						if (result.bitmap == null && result.fromCache) {
							Intent intent = new Intent();
							intent.setAction("ALBUM_ART_UPDATE");
							intent.putExtra("albumid", id);
							intent.putExtra("internet", internet);
							broadcaster.dispatch(context, intent);
						}
					}
				} while (albumCursor.moveToNext() && !isCancelled());
			}

			if (albumCursor != null)
				albumCursor.close();

			// The connection is released only after the loop, so it stays open for every dispatch.
			broadcaster.release(context);
		} catch (Exception ex) {
			Log.e("AlbumArtHelper.AlbumArtPreloadTask", "Unexpected error: ", ex);
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return preloadAlbumArt();
	}
}

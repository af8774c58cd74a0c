/*
 * Picks a background image for the tag editor and paints it onto the activity's root view. The
 * source is chosen in fixed priority: album id, then artist id, then genre id, then the single
 * track's album looked up in the media store. The first id that is not -1 decides the source, even
 * if its lookup then yields nothing. If no bitmap results, the bundled unknown-album drawable is
 * used. Any exception or out-of-memory error clears the background instead.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.artwork.AlbumArtHelper;
import com.lorvirel.playerprolegacy.artwork.ArtworkHelper;
import com.lorvirel.playerprolegacy.artwork.GenreArtwork;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

final class ArtworkRunnable implements Runnable {

	final EditActivity activity;

	ArtworkRunnable(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        try {
        	Bitmap bm = null;
	        if (activity.albumId != -1) {
	        	bm = AlbumArtHelper.getAlbumArtForAlbum(activity, null, activity.albumId);
	        } else if (activity.artistId != -1) {
	        	bm = ArtworkHelper.getArtistBitmapUnsized(activity.artistId, activity.artistValue, ImageSize.LARGE);
	        } else if (activity.genreId != -1) {
	        	bm = GenreArtwork.loadGenreBitmap(activity.genreValue);
	        } else if (activity.trackId != -1) {
	        	// Fetches only the ALBUM_ID column of the row whose _ID equals the track id; the
	        	// helper then gets both the track path and that album id.
	        	Cursor c = MusicUtils.query(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
	        			new String[] {
	        				MediaStore.Audio.AudioColumns.ALBUM_ID
	        			}, MediaStore.Audio.AudioColumns._ID + "=" + activity.trackId, null, null);
	        	if (c != null) {
	        		if (c.moveToFirst()) {
	        			long albumId = c.getLong(0);
	        			bm = AlbumArtHelper.getAlbumArtForAlbum(activity, activity.trackPath, albumId);
	        		}
	        		c.close();
	        	}
	        }
	        
	        // Reached whenever the chosen lookup returned null, so the placeholder covers every
	        // failed source.
	        if (bm == null) {
	        	bm = BitmapFactory.decodeResource(activity.getResources(), 
	        			R.drawable.albumart_unknown);
	        }
	        
	        if (bm != null) {
	        	MusicUtils.setBackground(activity.rootView, bm, 48);
	        	bm.recycle();
	        } else {
	        	activity.rootView.setBackgroundResource(0);
	        }
        } catch (Exception e) {
        	// Both catch blocks leave the view with no background rather than letting the error
        	// escape the posted runnable.
        	activity.rootView.setBackgroundResource(0);
        } catch (OutOfMemoryError e) {
        	activity.rootView.setBackgroundResource(0);
        }
	}
}

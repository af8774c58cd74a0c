/*
 * Walks every artist in the music library, or only those with tracks under one folder, and loads
 * each artist's square image at size by size pixels. When sendUpdates is set, each artist whose
 * image comes back null gets an ARTIST_ART_UPDATE broadcast. Cancelling the task stops the walk
 * after the current artist, and the result is always null.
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

/**
 * Loads the small square art of every artist in the library and, if asked,
 * sends an update broadcast for each artist that has none.
 */
public final class MiniArtistArtPreloadTask extends AsyncTask {
	private final int size;
	private final Context context;
	private final boolean sendUpdates;
	private final String folderPath;
	private final ArtworkServiceConnection broadcaster;
    
    public MiniArtistArtPreloadTask(final Context context, final String folderPath, final int size, final boolean sendUpdates) {
	    super();
	    this.context = context;
	    this.folderPath = folderPath;
	    this.size = size;
	    this.sendUpdates = sendUpdates;
	    // One connection is created per task and released after the walk.
	    this.broadcaster = new ArtworkServiceConnection();
    }
    
    private Void preloadArtwork() {
    	try {
	        
        	// Build a list of all the artists to process
        	String whereClause;
    		String[] selectionArgs;
			if (this.folderPath == null)
			{
				whereClause = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"; 
				selectionArgs = null;
			}
			else
			{
				whereClause = MediaStore.Audio.AudioColumns.DATA + " LIKE ? AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1"; 
				selectionArgs = new String[] {this.folderPath + "/%"};
			}
            Cursor cursor = MusicUtils.query(this.context,
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
            		new String[] {"distinct " + MediaStore.Audio.AudioColumns.ARTIST_ID, MediaStore.Audio.AudioColumns.ARTIST},
            		whereClause,
            		selectionArgs,
            		null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // One 32 KB scratch buffer is reused for every decode instead of one per
                    // bitmap.
                    options.inTempStorage = new byte[32 * 1024];
                	options.inPreferredConfig = Bitmap.Config.RGB_565;

	        		// Now iterate through every single artist
                    do {
        				final long artistId = cursor.getLong(0); // ArtistColumns.ARTIST_ID
        				final String artistName = cursor.getString(1); // ArtistColumns.ARTIST
        				
        				// The same options object serves every artist in the loop.
        				final Bitmap thumb = ArtworkCache.loadSquareBitmap(artistId, artistName, this.size, this.size, options);
			        	// With sendUpdates false the walk only loads images and sends nothing.
			        	if (thumb == null && this.sendUpdates)
			        	{
    						final Intent intent = new Intent();
    						intent.setAction("ARTIST_ART_UPDATE");
    						intent.putExtra("artist", artistName);
    						intent.putExtra("artistid", artistId);
    						this.broadcaster.dispatch(this.context, intent);
			        	}
                    } while (cursor.moveToNext() && !isCancelled()) ;
                }
            }
            
            if (cursor != null) cursor.close();
            this.broadcaster.release(this.context);
    	} catch (final Exception ex) {
	        Log.e("ArtworkHelper.MiniArtistArtPreloadTask", "Unexpected error: ", ex);
	    }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
    	return this.preloadArtwork();
    }
}

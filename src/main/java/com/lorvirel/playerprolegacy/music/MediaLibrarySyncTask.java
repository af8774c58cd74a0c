/*
 * Brings the stats table in line with the audio files on external storage. syncRatings walks every
 * music or podcast entry in the media store, compares the file's modification time with the stored
 * last_update, and queues an insert or update that carries the star rating read from the file's
 * tag. A second pass queues deletes for stats rows whose files are gone, and all operations are
 * applied in one batch. Progress is published once per media entry, and the batch result goes to
 * the listener.
 */
package com.lorvirel.playerprolegacy.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.util.ArrayList;

/**
 * Background task for syncing the stats with the file ratings.
 * This task does the following:
 * - Imports the ratings from files
 */
public final class MediaLibrarySyncTask extends AsyncTask<Object, Integer, Integer> {
    private static final String[] LAST_UPDATE_PROJECTION = new String[] { "last_update" };
	private Context context;
	private ArtworkUpdateListener listener;
	
	/**
	 * Set up the tag library once, before any file is read.
	 */
	static {
		TagOptionSingleton.getInstance().setAndroid(true);
	}

    /**
     * Initialize any variables needed for this task.
     * @param context Context to use resources from.
     * @param listener ArtworkUpdateListener to report progress.
     */
    public MediaLibrarySyncTask(Context context, ArtworkUpdateListener listener) {
    	this.context = context;
    	this.listener = listener;
    }

    /**
     * Import the ratings.
     * @return the number of applied changes, or null if committing them failed
     */
    private Integer syncRatings() {
    	long time = System.currentTimeMillis();
        Cursor cursor = MusicUtils.query(context,
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA }, 
        		MediaStore.Audio.Media.IS_MUSIC + "=1 OR " + MediaStore.Audio.Media.IS_PODCAST + "=1",
        		null, null);
        Integer result = 0;
        if (cursor != null) {
        	ContentResolver resolver = context.getContentResolver();
        	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            String[] filterArgs = new String[1];
    		// Read once before the loop and passed to MusicStatsHelper.getStarRating for every
    		// file.
    		String ratingsSystem = PlayerProSettings.createDeferred(context).getRatingsSystem();
    		int count = 0;
    		while (cursor.moveToNext()) {
    			String path = cursor.getString(0);
    			File file = new File(path);
    			long lastModified = file.lastModified();
    			filterArgs[0] = path;
    			Cursor statsCursor = resolver.query(MusicStatsUris.EXTERNAL_URI, LAST_UPDATE_PROJECTION, "data=?", filterArgs, null);
    			if (statsCursor != null) {
    				boolean insert = false;
    				boolean update = false;
    				// A row whose last_update is not older than the file's modification time needs
    				// no change, while a missing row needs an insert.
    				if (statsCursor.getCount() > 0) {
    					statsCursor.moveToFirst();
    					update = statsCursor.getLong(0) < lastModified;
    				} else {
    					insert = true;
    				}
    				statsCursor.close();
    				if (update || insert) {
    					int rating = 0;
    					try {
	    					AudioFile audioFile = AudioFileIO.read(file);
	    					if (audioFile != null) {
	    						rating = MusicStatsHelper.getStarRating(audioFile.getTag(), ratingsSystem);
	    						// Converts 0 to 5 stars to the stored 0 to 255 scale with integer
	    						// math: 4 stars gives 1020 / 5 = 204, and 5 stars gives 255.
	    						rating = rating * 255 / 5;
	    					}
    					} catch (Exception ex) {
    						// A file whose tag cannot be read is still recorded, with rating 0 and
    						// its modification time, so later syncs skip it until the file
    						// changes.
    						Log.e("ImportRatingsFromMFTask", "Failed to read file: " + path, ex);
    					}
    					if (insert) {
							operations.add(ContentProviderOperation
									.newInsert(MusicStatsUris.EXTERNAL_URI)
									.withValue("data", path)
									.withValue("rating", rating)
									.withValue("last_update", lastModified)
									.withValue("play_count", 0)
									.withValue("skip_count", 0)
									.withValue("last_played", 0)
									.build());
    					} else if (update) {
							operations.add(ContentProviderOperation
									.newUpdate(MusicStatsUris.EXTERNAL_URI)
									.withValue("rating", rating)
									.withValue("last_update", lastModified)
									.withSelection("data=?", new String[] {path})
									.build());
    					}
    				}
    			}
    			// Counted for every media entry, including those that need no change or return no
    			// stats cursor, so progress follows the media store rows.
    			count++;
    			this.publishProgress(new Integer[] { count });
    		}
    		cursor.close();
    		// Runs before the batch is applied, so it sees only rows already stored; each row
    		// whose file no longer exists gets a delete.
    		if ((cursor = resolver.query(MusicStatsUris.EXTERNAL_URI, new String[] {"data"}, null, null, null)) != null) {
    			while (cursor.moveToNext()) {
    				String path = cursor.getString(0);
    				if (!new File(path).exists()) {
						operations.add(ContentProviderOperation
								.newDelete(MusicStatsUris.EXTERNAL_URI)
								.withSelection("data=?", new String[] {path})
								.build());
    				}
    			}
    			cursor.close();
    		}
            try {
            	ContentProviderResult[] res = null;
            	// An empty batch is not sent and the result stays 0; otherwise the result is the
            	// number of operations applied.
            	if (operations.size() > 0) {
            		res = resolver.applyBatch("com.lorvirel.playerprolegacy", operations);
            	}
                if (res != null) {
                    result = res.length;
                }
                time = System.currentTimeMillis() - time;
            } catch (Exception e) {
            	Log.e("ImportRatingsFromMFTask", "Failed to commit changes: ", e);
            	// A failed commit yields null, which onPostExecute passes to the listener
            	// unchanged.
            	result = null;
            }
        }
        return result;
    }
    
    @Override
    protected Integer doInBackground(Object... arg0) {
        return syncRatings();
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread with the count, 0 or null returned by syncRatings.
        listener.onComplete(result);
        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values);
        super.onProgressUpdate(values);
    }

}

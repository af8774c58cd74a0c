package com.lorvirel.playerprolegacy.music;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;
import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.utils.XmlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Background task for processing stats.
 * This task does the following:
 * - Imports the stats from file
 */
public final class ImportRatingsTask extends AsyncTask<Object, Integer, Integer> {
    // Projection returning the file path of the matching media store entries
    static final String[] DATA_PROJECTION = new String[] { MediaStore.Audio.Media.DATA };
	/**
	 * Scratch arrays are reused for every query, so addRating must only be called from the single
	 * parser thread.
	 */
	Context context;
	private ArtworkUpdateListener listener;
	String[] trackArgs;
	String[] unknownArgs;
	/**
	 * The first entry is always the delete-all added in the constructor, so size() > 1 means at
	 * least one insert was queued.
	 */
	ArrayList<ContentProviderOperation> operations;
	
    /**
     * Initialize any variables needed for this task.
     * @param context Context to use resources from.
     * @param listener ArtworkUpdateListener to report progress.
     */
    public ImportRatingsTask(Context context, ArtworkUpdateListener listener) {
    	this.context = context;
    	this.listener = listener;
		trackArgs = new String[3];
		unknownArgs = new String[2];
		operations = new ArrayList<ContentProviderOperation>();
		// The batch starts by clearing the whole stats table, so a committed import replaces all
		// existing stats rather than merging.
		operations.add(ContentProviderOperation.newDelete(MusicStatsUris.EXTERNAL_URI).build());
    }

    /**
     * Import the stats.
     * @return the number of stats updated, or null if the file could not be parsed
     */
    private Integer importStats() {
    	// Only the first matching file is imported per run; any others wait for later runs.
    	FileHandlerPair importFile = findStatsFile();
    	if (importFile != null) {
    		BufferedInputStream bis = null;
	        try {
	        	bis = new BufferedInputStream(
	        			new FileInputStream(importFile.file), 16384);
	        	XmlUtils.newSaxParser().parse(bis, importFile.handler);
	        } catch (Exception e) {
	        	Log.e("ImportRatingsFromDumpTask", "Unexpected error while importing sb stats: ", e);
	        	// A parse failure leaves the file in place under its original name, so it is
	        	// picked up again next time.
	        	return null;
	        } finally {
	        	if (bis != null) {
	        		try {
	        			bis.close();
	        		} catch (Exception ex) {
	        			// Nothing to do
	        		}
	        	}
	        }
	        Date now = new Date();
	        // Renamed files get the "imported_" prefix, which findStatsFile skips, so the same
	        // file is not imported twice.
	        File importedFile = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
	        String timestamp = MusicStatsHelper.TIMESTAMP_FORMAT.format(now);
	        // The rename happens even when no track matched, and before the batch is applied, so a
	        // failed commit does not bring the file back.
	        importFile.file.renameTo(new File(importedFile, "imported_" + timestamp + "_" + importFile.file.getName()));
	        // With only the delete-all queued, nothing is applied and the existing stats are kept.
	        if (operations.size() > 1) {
	        	try {
	            	ContentProviderResult[] result = context.getContentResolver().applyBatch("com.lorvirel.playerprolegacy", operations);
	            	if (result != null) {
	            		// Subtract one for the leading delete so the count covers only inserted
	            		// rows; for example, 4 results means 3 tracks.
	            		return result.length - 1;
	            	}
	            } catch (Exception e) {
	            	Log.e("ImportRatingsFromDumpTask", "Unexpected error while committing sb stats: ", e);
	            }
	        }
    	}
        // Also returned when no file was found, when nothing matched, or when the commit failed.
        return new Integer(0);
    }
    
    /**
     * Queue an insert of the stats for every media store track matching the given title, artist and album.
     * @param title
     * @param artist (optional)
     * @param album (optional)
     * @param playDate
     * @param rating
     * @param playCount
     * @param skipCount
     * @param location
     */
    void addRating(String title, String artist, String album, long playDate, int rating, int playCount, int skipCount, String location) {
    	// A track without a title cannot be matched and is dropped silently.
    	if (title == null) {
    		return;
    	}
    	
        Cursor cursor = null;
        if (album != null) {
    		trackArgs[0] = title;
        	trackArgs[1] = album;
        	// A missing artist is matched against the media store's unknown-artist placeholder
        	// instead of being left out of the query.
        	trackArgs[2] = artist != null ? artist : MediaStore.UNKNOWN_STRING;
            cursor = MusicUtils.query(context,
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION, 
            		"title=? AND album=? AND artist=?", trackArgs, null);
        } else {
    		unknownArgs[0] = title;
    		unknownArgs[1] = artist != null ? artist : MediaStore.UNKNOWN_STRING;
            cursor = MusicUtils.query(context,
            		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION, 
            		"title=? AND artist=?", unknownArgs, null);
        }
        if (cursor != null) {
			// Every media store row that matches gets its own insert, so duplicate copies of a
			// song all receive the same stats.
			while (cursor.moveToNext()) {
				String data = cursor.getString(0);

				operations.add(ContentProviderOperation
						.newInsert(MusicStatsUris.EXTERNAL_URI)
						.withValue("data", data)
						.withValue("rating", rating)
						.withValue("last_update", System.currentTimeMillis())
						.withValue("play_count", playCount)
						.withValue("skip_count", skipCount)
						.withValue("last_played", playDate)
						.withValue("location", location)
						.build());
			}
			cursor.close();
        }
    }

    /**
     * Publish the number of tracks parsed so far.
     * @param count the number of parsed tracks
     */
    void reportProgress(int count) {
    	publishProgress(new Integer[] { count });
    }
    
    /**
     * Look for a file in the stats dir to import.
     * @return the file to import
     */
    private FileHandlerPair findStatsFile() {
    	File rootDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
    	File[] files = rootDir.listFiles();
    	if (files != null && files.length > 0) {
    		FileInputStream fis = null;
    		// Only the first 250 bytes (or fewer, if a single read returns less) are checked for a
    		// format marker.
    		byte[] buf = new byte[250];
    		for (int i = 0; i < files.length; i++) {
    			if (!files[i].isDirectory() && !files[i].getName().startsWith("imported_")
    					&& !files[i].getName().startsWith("exported_")) {
    				try {
	    				fis = new FileInputStream(files[i]);
	    				int len = fis.read(buf);
	    				if (len > 0) {
		    				String start = new String(buf, 0, len, "UTF-8");
		    				// "mediaitem" is checked first, so a file containing both markers is
		    				// treated as Songbird.
		    				if (start.indexOf("mediaitem") != -1) {
		    					return new FileHandlerPair(files[i], new SongbirdXmlHandler(this));
		    				} else if (start.indexOf("plist") != -1) {
		    					return new FileHandlerPair(files[i], new ITunesPlistHandler(this));
		    				}
	    				}
    				} catch (Exception e) {
    					// Nothing to do
    				} finally {
    					try {
    						if (fis != null) {
    							fis.close();
    						}
    					} catch (Exception ex) {
    						// Nothing to do
    					}
    				}
    			}
    		}
    	}
    	return null;
    }
    
    @Override
    protected Integer doInBackground(Object... arg0) {
        return importStats();
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        listener.onComplete(result);
        super.onPostExecute(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values);
        super.onProgressUpdate(values);
    }

}

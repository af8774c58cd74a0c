/*
 * Deletes cached artist images (mode 0) or album images (mode 1) from the PlayerPro folder on
 * external storage in the background, then reports a count to the listener on the main thread. The
 * count is deleted files divided, with integer division, by the number of files kept per item.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.os.Environment;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

import java.io.File;

public final class ArtworkCleanupTask extends AsyncTask {

	private ArtworkUpdateListener listener;
	private int mode;

    public ArtworkCleanupTask(ArtworkUpdateListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
    	// Unmounted storage, or a mode other than 0 or 1, yields null rather than 0.
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		File pathPP = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/");
    		if(!pathPP.exists()) {
    			return 0;
    		}

    		if(mode == 0) {
	    		File path = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
	    		// Only files whose names start with the prefix match; listFiles returns null when
	    		// the folder is missing.
	    		File[] files = path.listFiles(new PrefixFilenameFilter("playerpro.artist."));
				if(files != null && files.length > 0) {
					int delete_count = 0;
	    			for(int i = 0, imax = files.length; i < imax; i++) {
	    				boolean deleted = files[i].delete();
	    				if(deleted) {
	    					delete_count += 1;
	    				}
	    			}
	    			// Each artist is counted as three files, so for example 7 deleted files give
	    			// 2.
	    			return delete_count / 3;
				}
				return 0;
    		} else if(1 == mode) {
	    		File path = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
	    		File[] files = path.listFiles(new PrefixFilenameFilter("playerpro.album."));
				if(files != null && files.length > 0) {
					int delete_count = 0;
	    			for(int i = 0, imax = files.length; i < imax; i++) {
	    				boolean deleted = files[i].delete();
	    				if(deleted) {
	    					delete_count += 1;
	    				}
	    			}
	    			// An album has four files: full size, grid, list and thumbnail.
	    			return delete_count / 4;
				}
				return 0;
    		}
    	}
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast passes null through unchanged when doInBackground returned null.
        listener.onComplete((Integer)result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Progress values are cast to String[]; nothing in this class publishes progress.
        listener.onProgress((String[])values);
        super.onProgressUpdate((String[])values);
    }
    
}

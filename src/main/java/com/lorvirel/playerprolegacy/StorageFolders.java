/*
 * Creates the app's folders on external storage: the PlayerPro root with a marker file and
 * .nomedia, the Stats, Playlists, Albums, Artists and Genres subfolders, and the app's cache
 * folder. A failed step clears ready, but later steps still run. Only a fully successful run is
 * remembered. The method is synchronized, so concurrent callers can't build the tree twice at
 * once.
 */
package com.lorvirel.playerprolegacy;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class StorageFolders {
	private static boolean foldersReady;

	// Return true if we successfully created the folders.
	// Return false if for some reason they couldn't be created.
	public static synchronized boolean ensureFolders() {

		// Returns early only after a fully successful run; a false result is not cached, so the
		// next call retries every step.
		if (foldersReady)
			return foldersReady;

		boolean ready = true;
		String state = Environment.getExternalStorageState();
		// Unmounted storage returns false before any file is touched.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}
		File playerProFile = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/");
		// An existing folder counts as success; a failed mkdirs is only recorded.
		if (!playerProFile.exists() && !playerProFile.mkdirs()) {
			ready = false;
		}
		File ppoFile = new File(playerProFile, "playerpro.legacy");
		OutputStreamWriter fos = null;
		try {
			// FileOutputStream truncates the marker file, so each uncached call rewrites it with
			// the same fixed text in the default charset.
			fos = new OutputStreamWriter(new FileOutputStream(ppoFile));
			fos.write("82");
		} catch (Exception e) {
	    	Log.e("Folders", "Failed to create ppo file: ", e);
	    	ready = false; // Report that it wasn't written
		} finally {
			// Close errors are ignored, so they never change ready.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {}
			}
		}
		// Keep the media scanner out of the app folder
		File nomedia = new File(playerProFile, ".nomedia");
		// Only an IOException counts as failure; createNewFile returning false does not.
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
		    	Log.e("Folders", "Failed to create .nomedia file: ", e);
		    	ready = false;
		    }
		}

		// Each subfolder is built from the storage root, so one can be created even if another
		// failed.
		File stats = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
		if (!stats.exists() && !stats.mkdirs()) {
			ready = false;	
		}
		File playlists = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
		if (!playlists.exists() && !playlists.mkdirs()) {
			ready = false;	
		}
		File albums = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
		if (!albums.exists() && !albums.mkdirs()) {
			ready = false;	
		}
		File artists = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
		if (!artists.exists() && !artists.mkdirs()) {
			ready = false;	
		}
		File genre = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
		if (!genre.exists() && !genre.mkdirs()) {
			ready = false;	
		}
		
        // The cache folder lives under the package's Android/data directory, outside PlayerPro.
        File albumArtDir = new File(Environment.getExternalStorageDirectory(), 
        		"/Android/data/com.lorvirel.playerprolegacy/cache/");
        if (!albumArtDir.exists() && !albumArtDir.mkdirs()) {
			ready = false;	
        }
        // Stores and returns the same value, so a later call skips the work only if this run
        // succeeded.
        return foldersReady = ready;
	}
}

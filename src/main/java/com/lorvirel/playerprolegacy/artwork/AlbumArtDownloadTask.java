/*
 * Downloads one image on a background thread into a temporary file in the app's external cache
 * folder, decodes it at a scaled size, and hands an ArtworkResult or null to the callback on the
 * main thread. downloadAlbumArt does all the work from doInBackground. The temp file is removed on
 * any failure, and also after a successful decode unless keepFile is set.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class AlbumArtDownloadTask extends AsyncTask {
	
    private final String url;
    private final int width;
    private final int height;
    private final int targetWidth;
    private final int targetHeight;
    private final boolean keepFile;
    private final ResultCallback callback;

    public AlbumArtDownloadTask(String url, int width, int height, int targetWidth, int targetHeight, boolean keepFile, ResultCallback callback) {
        this.url = url;
        this.callback = callback;
        this.width = width;
        this.height = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.keepFile = keepFile;
    }

    /**
     * Returns null when the cache folder cannot be made, the download throws, or decoding yields
     * no bitmap. Otherwise the result carries the bitmap, and the file only when keepFile is set.
     */
    private ArtworkResult downloadAlbumArt() {
    	InputStream input = null;
    	OutputStream output = null;
    	File sdfile = null;
        try {
            // The address goes through webAddress, so a host configured there answers in place of
            // the original one.
            URL url = new URL(ArtworkHelper2.webAddress(this.url));
            URLConnection conn = url.openConnection();
            // Timeouts are in milliseconds: 5 seconds to connect and 10 seconds between reads.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            input = conn.getInputStream();
            
    		File path = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lorvirel.playerprolegacy/cache/");
    		if(!path.exists() && !path.mkdirs()) {
    			return null;
    		}

    		// Creating the temp file inside the try means a failed download after this point must
    		// discard sdfile in the catch.
    		sdfile = File.createTempFile("playerpro.tmp.", ".ppo", path);
            output = new FileOutputStream(sdfile);
        	byte[] buffer = new byte[32768];
            int count;
            // Copies in 32 KB chunks until read reports end of stream with -1.
            while ((count = input.read(buffer, 0, buffer.length)) != -1) {
            	output.write(buffer, 0, count);
            }
        } catch(Exception e) {
            // a temp file already created is incomplete and is removed
            Log.e("ArtworkHelper", "AlbumArtDownloadTask error: ", e);
            if(sdfile != null) {
            	sdfile.delete();
            	sdfile = null;
            }
        } finally {
        	if(input != null) {
        		try {
					input.close();
				} catch(Exception ignored) {
				}
        	}
        	if(output != null) {
        		try {
					output.close();
				} catch(Exception ignored) {
				}
        	}
        }
    	// Null here means either no file was created or the catch discarded a partial one.
    	if(sdfile == null) {
    		return null;
    	}
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The size arguments are passed unchanged to BitmapHelper, and the decode reads from the
        // saved file rather than from the network stream.
        Bitmap resized = BitmapHelper.decodeScaledFile(sdfile, this.width, this.height, this.targetWidth, this.targetHeight, options);
        if(resized == null) {
        	sdfile.delete();
        	return null;
        }
		// Without keepFile the result's file is null, so callers must not rely on it.
		if(!keepFile) {
			sdfile.delete();
			sdfile = null;
		}
		return new ArtworkResult(sdfile, resized);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return downloadAlbumArt();
    }

    @Override
    public final void onPostExecute(Object result) {
        // Runs on the main thread; result is the ArtworkResult or null returned by doInBackground.
        callback.onResult(result);
        super.onPostExecute(result);
    }

}

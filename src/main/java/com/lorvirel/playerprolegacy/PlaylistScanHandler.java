/*
 * Polls until the playlists table of the media provider can be queried, then finishes the scanning
 * activity with RESULT_OK. Message 0 runs one check; a null cursor re-posts message 0 after 3000
 * ms.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

final class PlaylistScanHandler extends Handler {
	final ScanningProgress activity;
	PlaylistScanHandler(ScanningProgress activity) {
		this.activity = activity;
	}
	@Override
    public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			// Unmounted storage finishes with no result set and ends the polling.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            	activity.finish();
            	return;
            }

			Cursor c = MusicUtils.query(activity, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
	        if (c != null) {
	        	// The cursor only proves the query works, so it is closed at once.
	        	c.close();
            	activity.setResult(Activity.RESULT_OK);
            	activity.finish();
        	} else {
				// Check again in 3 seconds
        		sendMessageDelayed(obtainMessage(0), 3000);
	        }
		}
    }
}

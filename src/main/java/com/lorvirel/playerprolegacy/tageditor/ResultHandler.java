/*
 * Runs the end of a save on the handler's thread when message 1 arrives from the saver. It stops
 * the saver. If a file was scanned, it broadcasts an "ACTION_MEDIA_TAG_MODIFIED" intent with that
 * file's URI. It then finishes the editor with success and the saver's result. Other message codes
 * are ignored.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ResultHandler extends Handler {

	final EditActivity activity;

	ResultHandler(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
    	switch (msg.what) {
    	case 1:
    		// Scan finished or timed out
    		activity.saveProgress.cancel();
    		
    		// Full path of last file scanned, if any
    		String path = activity.saveProgress.getScannedPath();
    		if (path != null) {
    			Intent intent = new Intent();
                intent.setAction("ACTION_MEDIA_TAG_MODIFIED");
                intent.setData(Uri.fromFile(new File(path)));
    			activity.sendBroadcast(intent);
    		}

    		// Now finish the activity
    		activity.finish(true, activity.saveProgress.getResult());
    		break;
    	}
    }
}

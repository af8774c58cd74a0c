/*
 * Handles the rescan half of a group save. onProgress collects written file paths and updates the
 * percent shown. onComplete takes the saved-track count, switches to phase 1, arms a 4-second
 * timeout message on the activity's handler and connects a MediaScannerConnection.
 * onMediaScannerConnected queues every collected path. Each onScanCompleted removes its path and
 * restarts the timeout, which drops to 0.5 s once none remain. Message 1 then reaches
 * ResultHandler, which ends the save.
 */
package com.lorvirel.playerprolegacy.tageditor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

import com.lorvirel.playerprolegacy.ArtworkUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MultiTrackSaver implements MediaScannerConnection.MediaScannerConnectionClient, ArtworkUpdateListener, ScanController {
	private int message;
	private long[] trackIds;
	private MediaScannerConnection scanner;
	private List pendingPaths;
	private EditActivity activity;
	private int result;
	private String lastScannedPath;
	private int scannedCount;
	private boolean cancelled;
	
	public MultiTrackSaver(EditActivity activity, long[] ids) {
		message = 0;
		this.activity = activity;
		// Synchronized because paths are added, iterated and removed from different callbacks.
		pendingPaths = Collections.synchronizedList(new ArrayList(ids.length));
		trackIds = ids;
		result = -1;
		cancelled = false;
	}
	
	@Override
	public final int getState() {
		return message;
	}
	
	@Override
	public final void setActivity(EditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onComplete(Object result) {
		Integer success = (Integer)result;
		if (activity != null) {
			// A null or non-positive count closes the editor as failed and starts no scan.
			if (success == null || success.intValue() <= 0) {
				cancelled = true;
				activity.finish(false);
			} else {
				
				this.result = success;
				
				// Tags saved, now launch scanner to update MediaProvider.
				message = 1;
				activity.showProgress(message, -1);
				Message msg = activity.messageHandler.obtainMessage(1);
				// If no scan result arrives within 4 seconds, message 1 still fires and the save
				// finishes.
				activity.messageHandler.sendMessageDelayed(msg, 4000);
				scanner = new MediaScannerConnection(activity, this);
	            scanner.connect();
			}
		}
	}
	
	@Override
	public final void onProgress(Object[] result) {
        String[] paths = (String[])result;
        if (paths != null) {
        	for (int i = 0; i < paths.length; i++) {
        		if (paths[i] != null) {
        			pendingPaths.add(paths[i]);
        		}
        	}
        	// Counts every reported entry, including nulls. For example, 3 of 12 tracks gives
        	// 3*100/12 = 25 percent.
        	scannedCount += paths.length;
        	if (activity != null) {
        		activity.showProgress(message, scannedCount * 100 / trackIds.length);
        	}
        }
	}
	
	@Override
	public final int getLimit() {
		return scannedCount * 100 / trackIds.length;
	}
	
	@Override
	public final int getResult() {
		return result;
	}
	
	@Override
	public final String getScannedPath() {
		return lastScannedPath;
	}

	@Override
	public final void cancel() {
		cancelled = true;
		if (scanner != null) {
			scanner.disconnect();
		}
	}

	/**
	 * Scans each file whose tags were saved.
	 */
	@Override
	public final void onMediaScannerConnected() {
		synchronized (pendingPaths) {
			// Holding the list's lock keeps removals in onScanCompleted from shifting indices
			// during this loop.
			for (int i = 0; i < pendingPaths.size(); i++) {
				scanner.scanFile((String) pendingPaths.get(i), null);
			}
		}
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		// After cancel or the final scan sets cancelled, later scan callbacks are ignored.
		if (!cancelled) {
			// Each completed scan restarts the timeout; the last one finishes soon after
			if (pendingPaths.remove(path)) {
				lastScannedPath = path;
				if (activity != null) {
					activity.messageHandler.removeMessages(1);
					Message msg = activity.messageHandler.obtainMessage(1);
					activity.messageHandler.sendMessageDelayed(msg, 4000);
				}
			}
			if (pendingPaths.size() == 0) {
				cancelled = true;
				if (activity != null) {
					activity.messageHandler.removeMessages(1);
					Message msg = activity.messageHandler.obtainMessage(1);
					activity.messageHandler.sendMessageDelayed(msg, 500);
				}
			}
		}
	}
}

/*
 * Receives the AudioFile read for a single track. On success it stores the file and refills the
 * form; on null it shows the load-error dialog. It clears the activity's reference to itself
 * first, and a detached callback drops the result.
 */
package com.lorvirel.playerprolegacy.tageditor;

import com.lorvirel.playerprolegacy.ResultCallback;
import org.jaudiotagger.audio.AudioFile;

final class TagLoadCallback implements ResultCallback {
	
	private EditActivity activity;
	
	public TagLoadCallback(EditActivity activity) {
		this.activity = activity;
	}
	
	public final void setActivity(EditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(Object result) {
		AudioFile tag = (AudioFile)result;
		if (activity != null) {
			
			activity.tagLoadCallback = null;
			
			if (tag != null) {
				activity.audioFile = tag;
				activity.populateFields();
			} else {
				activity.showDialog(0);
			}
		}
	}
}

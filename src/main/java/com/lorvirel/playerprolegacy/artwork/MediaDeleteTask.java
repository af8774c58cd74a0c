/*
 * Deletes media in the background through MusicUtils, then calls the callback on the main thread
 * with true. For type "video" only the first id is deleted. Any other type, including null, passes
 * the whole id array.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprolegacy.MusicUtils;
import com.lorvirel.playerprolegacy.ResultCallback;

public final class MediaDeleteTask extends AsyncTask {

	private Context context;
	private String mediaType;
	private long[] ids;
	private ResultCallback callback;

	public MediaDeleteTask(Context context, String mediaType, long[] ids, ResultCallback callback) {
		this.context = context;
		this.mediaType = mediaType;
		this.ids = ids;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if("video".equals(mediaType)) {
			// ids must hold at least one element here, or the index throws.
			MusicUtils.deleteVideo(context, ids[0]);
		} else {
			MusicUtils.deleteMedia(context, ids);
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// callback must not be null; it runs on the main thread with the Boolean true from
		// doInBackground.
		callback.onResult(result);
		super.onPostExecute(result);
	}

}

/*
 * Chains two background steps: when the preload task reports, it starts an AlbumIdLoadTask for the
 * same context and folder, then passes the result on to the caller's callback if one was given.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.Context;

import com.lorvirel.playerprolegacy.ResultCallback;

final class AlbumLoadCallback implements ResultCallback {

	final Context context;
	final String path;
	final ResultCallback callback;

	AlbumLoadCallback(Context context, String path, ResultCallback callback) {
		this.context = context;
		this.path = path;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object results) {
		// The result must be a Boolean, or the cast throws before the next task starts.
		Boolean result = (Boolean)results;
		new AlbumIdLoadTask(context, path).execute();
		if(this.callback != null) {
			this.callback.onResult(result);
		}
	}
}

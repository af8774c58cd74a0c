/*
 * Runs SearchResult.download on a background thread and delivers its Boolean to the callback on
 * the main thread. An exception thrown by download is logged and delivered as false.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprolegacy.ResultCallback;
import com.lorvirel.playerprolegacy.SearchResult;

public final class PageDownloadTask extends AsyncTask {

	private SearchResult downloader;
	private ResultCallback callback;

	public PageDownloadTask(SearchResult downloader, ResultCallback callback) {
		this.downloader = downloader;
		this.callback = callback;
	}

	private Boolean downloadPage() {
		try {
			return downloader.download();
		} catch(Exception e) {
			Log.e("ArtGetPageTask", "Failed to download page: ", e);
			return false;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return downloadPage();
	}

	@Override
	public final void onPostExecute(Object result) {
		// callback must not be null; result is whatever download returned, or false after an
		// exception.
		callback.onResult(result);
		super.onPostExecute(result);
	}

}

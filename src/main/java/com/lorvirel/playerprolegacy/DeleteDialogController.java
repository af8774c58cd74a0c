/*
 * Tracks one delete operation across activity changes. It holds the name, the ids and an optional
 * type, shows a progress dialog while the work runs, and on the result shows a toast and forwards
 * the result to an optional callback. detach drops the dialog and activity but keeps the operation
 * open, and resume binds a new activity and shows progress again if no result has come in. cancel
 * also ends the operation. The finished flag, set by onResult and cancel, decides whether resume
 * shows anything.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

public final class DeleteDialogController implements
		ResultCallback {
	private Activity activity;
	private String name;
	private long[] ids;
	/**
	 * Only the third constructor sets this; with the other two it stays null and the generic
	 * wording is used.
	 */
	private String type;
	private ProgressDialog progressDialog;
	private ResultCallback callback;
	private boolean finished;
	
	public DeleteDialogController(String name, long[] ids, Activity activity) {
		this.name = name;
		this.ids = ids;
		this.activity = activity;
		finished = false;
	}

	public DeleteDialogController(String name, long[] ids, Activity activity, ResultCallback callback) {
		this.name = name;
		this.ids = ids;
		this.activity = activity;
		finished = false;
		this.callback = callback;
	}
	
	public DeleteDialogController(String name, long[] ids, String type, Activity activity) {
		this.name = name;
		this.ids = ids;
		this.type = type;
		this.activity = activity;
		finished = false;
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * Expects detach to have run first; a leftover activity is only logged. Once finished, the new
	 * activity is not even stored.
	 */
	public final void resume(Activity activity) {
		if (this.activity != null) {
			Log.e("MusicUtils",
					"Activity in resumeDialog is not null");
		}
		if (!finished) {
			this.activity = activity;
			showProgress();
		}
	}

	@Override
	public final void onResult(Object result) {
		Boolean success = (Boolean) result;
		// With no activity, as after detach or cancel, no UI is touched and the callback is not
		// told, but finished is still set.
		if (activity != null) {
			// Remove progress dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Show toast
			if (success != null && success) {
				// A null or false result shows no toast, though the callback still receives it.
				String msg;
				if ("video".equals(type)) {
					Resources resources = activity.getResources(); 
					// The plural count is ids.length, so three ids pick the form for 3 and fill 3
					// into the message.
					msg = resources.getQuantityString(
							R.plurals.NNNvideosdeleted,
							ids.length, ids.length);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				} else {
					Resources resources = activity.getResources(); 
					msg = resources.getQuantityString(
							R.plurals.NNNtracksdeleted,
							ids.length, ids.length);
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
			if (callback != null) {
				callback.onResult(success);
			}
		}
		finished = true;
	}
	
	public final long[] getIds() {
		return ids;
	}
	
	public final String getType() {
		return type;
	}
	
	public final void showProgress() {
		int progressMessage;
		// Only the exact type "video" picks the video message; null or any other type uses the
		// generic one.
		if ("video".equals(type)) {
			progressMessage = R.string.deleting_videos;
		} else {
			progressMessage = R.string.deleting_items;
		}
		// Requires an attached activity, that is, before detach or after resume.
		progressDialog = ProgressDialog.show(
				activity,
				"",
				activity.getString(progressMessage),
				true);
	}
	
	public final void cancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		activity = null;
		finished = true;
	}
	
	/**
	 * Unlike cancel, this leaves finished unchanged so that a later resume can show progress
	 * again.
	 */
	public final void detach() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		activity = null;
	}
	
}

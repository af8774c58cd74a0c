/*
 * Keeps a progress dialog for preparing a share attachment across activity changes. showProgress
 * opens it and marks it preparing, and onResult closes it and marks it done. detach closes it and
 * forgets the activity, and resume takes a new activity and reopens the dialog only while
 * preparing and not yet done.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ShareProgressDialog implements
		ResultCallback {
	private Activity activity;
	private ProgressDialog progressDialog;
	private boolean preparing;
	private boolean done;
	
	public ShareProgressDialog(Activity activity) {
		this.activity = activity;
		done = false;
	}
	
	public final void showProgress() {
		progressDialog = ProgressDialog.show(
				activity,
				activity.getString(R.string.share_music_attachment),
				activity.getString(R.string.share_music_prepare_attachment),
				true);
		preparing = true;
		done = false;
	}
	
	public final void resume(Activity activity) {
		this.activity = activity;
		// After onResult, preparing is false, so a resume after the result shows nothing.
		if (preparing && !done) {
			// Still preparing.
			showProgress();
		}
	}

	@Override
	public final void onResult(Object result) {
		// After detach the dialog is already gone, but the flags below are still updated so that a
		// later resume stays quiet.
		if (activity != null) {
			// Remove progress dialog
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		done = true;
		preparing = false;
	}
	
	public final void detach() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		activity = null;
	}
}

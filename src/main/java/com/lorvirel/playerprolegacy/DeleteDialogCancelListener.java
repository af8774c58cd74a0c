/*
 * When the delete dialog is cancelled, cancels the controller and removes managed dialog 10.
 * Cancelling dismisses any progress dialog, drops the activity and marks the operation finished.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
	final DeleteDialogController deleter;
	final Activity activity;
	
	DeleteDialogCancelListener(DeleteDialogController deleter,
			Activity activity) {
		this.deleter = deleter;
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		deleter.cancel();
		activity.removeDialog(10);
	}
}

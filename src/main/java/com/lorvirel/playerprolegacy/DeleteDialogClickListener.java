/*
 * Button handler that acts like the cancel listener whichever button was pressed: it cancels the
 * controller, ending its operation, and removes managed dialog 10.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DeleteDialogClickListener implements DialogInterface.OnClickListener {
	final DeleteDialogController deleter;
	final Activity activity;
	
	DeleteDialogClickListener(DeleteDialogController deleter,
			Activity activity) {
		this.deleter = deleter;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		deleter.cancel();
		activity.removeDialog(10);
	}
}

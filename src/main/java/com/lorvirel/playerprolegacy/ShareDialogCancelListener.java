/*
 * Cancel handler that removes managed dialog 72, the same id ShareClickListener removes when an
 * item is picked.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	
	ShareDialogCancelListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(72);
	}
}

/*
 * Button handler that removes managed dialog 50 without saving anything, whichever button was
 * pressed.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	
	DismissDialogClickListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(50);
	}
}

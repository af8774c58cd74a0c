/*
 * Cancel handler that removes managed dialog 50, the same id SettingsSaveClickListener removes
 * after saving.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialogCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	
	DismissDialogCancelListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(50);
	}
}

/*
 * Cancel handler that removes managed dialog 55 from the activity, so a later show rebuilds it
 * from scratch.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog55CancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	
	DismissDialog55CancelListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(55);
	}
}

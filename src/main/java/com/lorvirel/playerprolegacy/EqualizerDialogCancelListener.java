/*
 * Cancel handler that removes managed dialog 48, the id EqualizerPresetClickListener also removes
 * once an item is picked.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

final class EqualizerDialogCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;
	
	EqualizerDialogCancelListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(48);
	}
}

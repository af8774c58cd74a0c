package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

/**
 * On cancel listener to dismiss the dialog using the passed id
 */
final class DismissDialogCancelListener implements DialogInterface.OnCancelListener {

	final EqualizerActivity activity;

	final int dialogId;

	/**
	 * Constructor of <code>DismissDialogCancelListener</code>
	 */
	DismissDialogCancelListener(EqualizerActivity equalizerActivity, int dialogId) {
		this.activity = equalizerActivity;
		this.dialogId = dialogId;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Removing the dialog rather than only dismissing it makes the activity build it afresh
		// next time.
		activity.removeDialog(dialogId);
	}
}

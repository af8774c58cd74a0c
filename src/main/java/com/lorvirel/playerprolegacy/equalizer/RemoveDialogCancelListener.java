package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

/**
 * On cancel listener to remove the dialog using the passed id
 */
final class RemoveDialogCancelListener implements DialogInterface.OnCancelListener {

	final EqualizerActivity activity;

	final int dialogId;

	/**
	 * Constructor of <code>RemoveDialogCancelListener</code>
	 */
	RemoveDialogCancelListener(EqualizerActivity equalizerActivity, int dialogId) {
		this.activity = equalizerActivity;
		this.dialogId = dialogId;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Removes the dialog so it is created fresh when shown again.
		activity.removeDialog(dialogId);
	}
}

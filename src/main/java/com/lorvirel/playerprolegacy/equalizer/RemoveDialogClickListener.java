package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

/**
 * On click listener to dismiss the dialog using the passed id
 */
final class RemoveDialogClickListener implements DialogInterface.OnClickListener {

	final EqualizerActivity activity;
	final int dialogId;
	/**
	 * Constructor of <code>RemoveDialogClickListener</code>
	 */
	RemoveDialogClickListener(EqualizerActivity equalizerActivity, int dialogId) {
		this.activity = equalizerActivity;
		this.dialogId = dialogId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removes the dialog, so its next showing is created anew instead of reused with stale
		// state.
		activity.removeDialog(dialogId);
	}
}

/*
 * OK button handler for the update notice. Pressing it only dismisses the dialog and changes no
 * other state.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

final class UpdateClickListener implements DialogInterface.OnClickListener {
	final UpdateDialog fragment;

	UpdateClickListener(UpdateDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

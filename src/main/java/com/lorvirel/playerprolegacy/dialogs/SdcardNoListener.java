/*
 * Negative button handler: it marks the SD card warning as done, commits the change with
 * applyChanges, and then dismisses the dialog.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class SdcardNoListener implements DialogInterface.OnClickListener {
	final SdcardDialog fragment;
	final PlayerProSettings settings;

	SdcardNoListener(SdcardDialog fragment, PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        this.settings.setSdcardWarningDone();
        this.settings.applyChanges();
		dialog.dismiss();
	}
}

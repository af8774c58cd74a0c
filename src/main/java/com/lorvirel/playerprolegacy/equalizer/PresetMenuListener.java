/*
 * Handles a choice from the equalizer menu dialog. It closes the dialog, then item 0 resets all
 * bands, item 1 opens dialog 3 and item 2 opens dialog 4, matching the item order built for dialog
 * 6.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

final class PresetMenuListener implements DialogInterface.OnClickListener {
	final EqualizerActivity activity;

	PresetMenuListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch(which) {
		case 0: // Reset equalizer
				activity.resetBands();
				break;
		case 1: // Edit
			activity.showDialog(3);
			break;
		case 2: // Save
			activity.showDialog(4);
			break;
		}
	}
}

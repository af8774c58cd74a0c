/*
 * List-choice handler that passes the picked item's index unchanged as the mode to
 * DolbySrs.setDolbySrsMode, together with the activity and settings.
 */
package com.lorvirel.playerprolegacy;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprolegacy.equalizer.DolbySrs;
import com.lorvirel.playerprolegacy.settings.PlayerProSettings;

final class EqualizerPresetClickListener implements
DialogInterface.OnClickListener {
	final Activity activity;
	final PlayerProSettings settings;
	
	EqualizerPresetClickListener(Activity activity,
			PlayerProSettings settings) {
		this.activity = activity;
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The mode is the raw position, so the list items must follow the mode numbering; the
		// second item gives mode 1.
		DolbySrs.setDolbySrsMode(activity, settings, which);
		// Removed after the mode is applied, so the next show builds a new dialog.
		activity.removeDialog(48);
	}
}

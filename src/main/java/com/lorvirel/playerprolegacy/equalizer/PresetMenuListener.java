package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

final class PresetMenuListener implements DialogInterface.OnClickListener {
	final EqualizerActivity activity;

	PresetMenuListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first so that the actions below, including opening another
		// dialog, run once it has gone.
		dialog.dismiss();
		switch(which) {
		case 0: // Reset equalizer
			// Reset equalizer band sliders
				for (short i = 0; i < activity.bandCount; i++) {
					activity.bandSliders[i].setValue(activity.centerLevel);
					activity.bandButtons[i]
							.setSelected(false);
					// Resetting writes minLevel + centerLevel, the middle of the device range, for
					// each band.
					activity.presets.setBandLevel2(i,
							(short) (activity.minLevel + activity.centerLevel));
				}
				
				activity.presetLabel.setText(activity.presets.getCurrentPresetName());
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

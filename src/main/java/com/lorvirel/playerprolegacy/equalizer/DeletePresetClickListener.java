/*
 * Handles a choice in dialog 1. Choice 0 replaces it with dialog 2, the rename dialog. Any other
 * choice deletes the selected preset, removes the dialog, refreshes the label, shows a toast and
 * redraws the bands.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

/**
 * Delete preset click listener
 */
final class DeletePresetClickListener implements DialogInterface.OnClickListener {

	final EqualizerActivity activity;

	/**
	 * Constructor of <code>DeletePresetClickListener</code>
	 */
	DeletePresetClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content
	 *      .DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.removeDialog(1);
			activity.showDialog(2);
		} else {
			activity.presets.deletePreset(activity.selectedPreset);
			activity.removeDialog(1);
			// The label is read after deletion, so it shows whichever preset the store now reports
			// as current.
			activity.presetLabel.setText(activity.presets.getCurrentPresetName());
			Toast.makeText(activity, R.string.preset_deleted_msg, Toast.LENGTH_SHORT).show();
			activity.refreshBandState();
		}
	}
}

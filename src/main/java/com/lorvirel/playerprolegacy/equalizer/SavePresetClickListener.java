/*
 * Confirms the save or rename dialog using the trimmed name from the input field. With dialog id 2
 * it renames the selected preset; otherwise it saves a preset under that name. It then removes the
 * dialog and refreshes the preset label.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;

/**
 * Save preset click listener
 */
final class SavePresetClickListener implements DialogInterface.OnClickListener {

	final EqualizerActivity activity;
	final EditText nameInput;
	final int dialogId;

	/**
	 * Constructor of <code>SavePresetClickListener</code>
	 */
	SavePresetClickListener(EqualizerActivity equalizerActivity, EditText nameInput, int dialogId) {
		this.activity = equalizerActivity;
		this.nameInput = nameInput;
		this.dialogId = dialogId;
	}

	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = nameInput.getText().toString().trim();
		// An empty or all-blank name skips both store calls and the toast, but the dialog is still
		// removed and the label refreshed.
		if (name != null && name.length() > 0) {
			if (dialogId == 2) {
				activity.presets.renamePreset(activity.selectedPreset, name);
				Toast.makeText(activity, R.string.preset_renamed_msg, Toast.LENGTH_SHORT).show();
			} else {
				activity.presets.savePreset(name);
				Toast.makeText(activity, R.string.preset_saved_msg, Toast.LENGTH_SHORT).show();
			}
		}
		// removeDialog, unlike dismiss, makes the next showDialog with this id build a fresh
		// dialog, so the old typed name does not return.
		activity.removeDialog(dialogId);
		activity.presetLabel.setText(activity.presets.getCurrentPresetName());
	}
}

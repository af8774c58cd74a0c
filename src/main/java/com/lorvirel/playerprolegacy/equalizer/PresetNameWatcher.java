/*
 * Keeps a preset name dialog's positive button in step with the typed name. After each text change
 * it trims the input. It disables the button for invalid names, and in dialog 2 also for the
 * unchanged original name. Otherwise it labels the button rename, save or overwrite.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirel.playerprolegacy.R;

import java.util.Collection;

final class PresetNameWatcher implements TextWatcher {

	final EqualizerActivity activity;
	final EditText nameInput;
	final AlertDialog dialog;
	final int dialogId;
	final String originalName;
	final Collection existingNames;

	PresetNameWatcher(EqualizerActivity equalizerActivity, EditText nameInput, AlertDialog dialog,
			int dialogId, String originalName, Collection existingNames) {
		this.activity = equalizerActivity;
		this.nameInput = nameInput;
		this.dialog = dialog;
		this.dialogId = dialogId;
		this.originalName = originalName;
		this.existingNames = existingNames;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = nameInput.getText().toString().trim();
		Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// && binds tighter than ||, so the unchanged-name test applies only to dialog 2, while the
		// validity test applies to every dialog.
		if (dialogId == 2 && name.equals(originalName)
				|| !activity.presets.isValidPresetName(name)) {
			button.setEnabled(false);
		} else {
			button.setEnabled(true);

			// A name already in existingNames makes the action an overwrite, for example typing an
			// existing preset's name in the save dialog.
			if (!existingNames.contains(name)) {
				if (dialogId == 2) {
					button.setText(R.string.rename_preset_rename);
				} else {
					button.setText(R.string.save_preset_save);
				}
			} else {
				button.setText(R.string.preset_overwrite);
			}
		}
	}
}

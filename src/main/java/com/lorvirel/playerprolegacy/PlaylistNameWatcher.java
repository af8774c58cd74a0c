/*
 * Updates the create-playlist dialog's positive button on each text change. A blank name disables
 * it; otherwise it is enabled and labelled overwrite or create, depending on whether another
 * playlist already has that name.
 */
package com.lorvirel.playerprolegacy;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class PlaylistNameWatcher implements TextWatcher {
	final CreatePlaylist activity;
	final AlertDialog dialog;
	final String originalName;
	PlaylistNameWatcher(CreatePlaylist activity, AlertDialog dialog, String originalName) {
		this.activity = activity;
		this.dialog = dialog;
		this.originalName = originalName;
	}
	@Override
	public final void afterTextChanged(Editable s) {
	}
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the full text from activity.nameInput rather than from the changed sequence s.
		String name = activity.nameInput.getText().toString();
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// A name of only spaces counts as empty after trim.
		if (name.trim().length() == 0) {
			ok.setEnabled(false);
		} else {
			ok.setEnabled(true);
			// Try to find a playlist with the same name
			long id = MusicUtils.getPlaylistId(activity, name);
			// Typing back the original name keeps the create label, even though that playlist
			// exists.
			if (id >= 0 && !originalName.equals(name)) {
				ok.setText(R.string.create_playlist_overwrite_text);
			} else {
				ok.setText(R.string.create_playlist_create_text);
			}
		}
	}
}

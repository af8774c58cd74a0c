/*
 * Starts an album art search from the picker's search field when Enter is pressed, hiding the
 * keyboard first.
 */
package com.lorvirel.playerprolegacy.album;

import android.view.KeyEvent;
import android.view.View;

/**
 * The key listener for pressing "enter" on the search text field.
 */
final class AlbumArtPickerKeyListener implements View.OnKeyListener {
	final AlbumArtPickerActivity activity;

	AlbumArtPickerKeyListener(final AlbumArtPickerActivity parent) {
		activity = parent;
	}

	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		boolean res = false;
		// Only the key-down half of Enter is handled. It is consumed even when the field is empty,
		// so Enter on an empty field starts no search.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			final String searchText = activity.searchText.getText().toString();
			if (searchText != null && searchText.length() > 0) {
				AlbumArtPickerActivity.hideKeyboard(activity);
				AlbumArtPickerActivity.searchArt(activity, searchText);
			}
			res = true;
		}
		return res;
	}
}

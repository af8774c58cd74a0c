/*
 * Closes the album info screen when the technical-error dialog's button is pressed. That dialog is
 * non-cancelable, so this button is its only exit.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.DialogInterface;

/**
 * The error dialog click listener.
 */
final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	final AlbumGetInfoActivity activity;

	ErrorDialogClickListener(final AlbumGetInfoActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}

/*
 * Closes the album info screen when the not-found dialog's button is pressed. The dialog cannot be
 * cancelled, so this is its only exit.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.DialogInterface;

/**
 * The not found dialog click listener.
 */
final class NotFoundDialogClickListener implements DialogInterface.OnClickListener {
	final AlbumGetInfoActivity activity;

	NotFoundDialogClickListener(final AlbumGetInfoActivity parent) {
		activity = parent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}

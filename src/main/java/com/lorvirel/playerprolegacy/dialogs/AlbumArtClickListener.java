package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

/**
 * Turns a row index into an art action code. The flag passed in is the SDK-level check, and it
 * decides what row 5 means.
 */
final class AlbumArtClickListener implements DialogInterface.OnClickListener {
	final ArtActionListener listener;
	final AlbumArtDialog fragment;
	final boolean hasAlbum;

	AlbumArtClickListener(AlbumArtDialog fragment, ArtActionListener listener, boolean attached) {
		this.fragment = fragment;
		this.listener = listener;
		this.hasAlbum = attached;
	}

	@Override
	public final void onClick(DialogInterface dialog, int index) {
		dialog.dismiss();
		switch (index) {
			case 0:
				// get album art
				this.listener.onArtAction(13);
				break;
			case 1:
				// pick from the internet
				this.listener.onArtAction(32);
				break;
			case 2:
				// pick from the SD card
				this.listener.onArtAction(33);
				break;
			case 3:
				// pick from the folder
				this.listener.onArtAction(35);
				break;
			case 4:
				// pick from the tags
				this.listener.onArtAction(34);
				break;
			// Row 5 is edit when the edit entry is listed and clear when it is not. Row 6 exists
			// only when both entries are listed.
			case 5:
				if(this.hasAlbum) {
					// edit album art
					this.listener.onArtAction(73);
					break;
				}
				// clear album art (no edit entry in the list)
				this.listener.onArtAction(14);
				break;
			case 6:
				// clear album art
				this.listener.onArtAction(14);
				break;
		}
	}
}

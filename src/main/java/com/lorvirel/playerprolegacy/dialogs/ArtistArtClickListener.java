package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

/**
 * Maps rows of the artist art dialog to action codes. The flag given is the SDK-level check.
 */
final class ArtistArtClickListener implements DialogInterface.OnClickListener {
	final ArtActionListener listener;
	final ArtistArtDialog fragment;
	final boolean hasPicture;

	ArtistArtClickListener(ArtistArtDialog fragment, ArtActionListener listener, boolean attached) {
		this.fragment = fragment;
		this.listener = listener;
		this.hasPicture = attached;
	}

	@Override
	public final void onClick(DialogInterface dialog, int index) {
		dialog.dismiss();
		switch (index) {
			case 0:
				// get artist art
				this.listener.onArtAction(17);
				break;
			case 1:
				// pick from the internet
				this.listener.onArtAction(29);
				break;
			case 2:
				// pick from the SD card
				this.listener.onArtAction(30);
				break;
			case 3:
				// pick from the tags
				this.listener.onArtAction(31);
				break;
			case 4:
				// pick from the cache
				this.listener.onArtAction(45);
				break;
			// Row 5 is edit when the edit entry is listed and clear otherwise. Row 6 exists only
			// when both entries are listed.
			case 5:
				if(this.hasPicture) {
					// edit artist art
					this.listener.onArtAction(74);
					break;
				}
				// clear artist art (no edit entry in the list)
				this.listener.onArtAction(19);
				break;
			case 6:
				// clear artist art
				this.listener.onArtAction(19);
				break;
		}
	}
}

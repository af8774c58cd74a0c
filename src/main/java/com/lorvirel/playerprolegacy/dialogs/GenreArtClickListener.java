package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

/**
 * Maps rows of the genre art dialog to action codes. The flag given is the SDK-level check.
 */
final class GenreArtClickListener implements DialogInterface.OnClickListener {
	final ArtActionListener listener;
	final GenreArtDialog fragment;
	final boolean hasIllustration;

	GenreArtClickListener(GenreArtDialog fragment, ArtActionListener listener, boolean attached) {
		this.fragment = fragment;
		this.listener = listener;
		this.hasIllustration = attached;
	}

	@Override
	public final void onClick(DialogInterface dialog, int index) {
		dialog.dismiss();
		switch (index) {
			case 0:
				// get genre art
				this.listener.onArtAction(21);
				break;
			case 1:
				// pick from the internet
				this.listener.onArtAction(22);
				break;
			case 2:
				// pick from the SD card
				this.listener.onArtAction(43);
				break;
			// Row 3 is edit when the edit entry is shown and clear otherwise. Row 4 exists only
			// when both entries are shown.
			case 3:
				if(this.hasIllustration) {
					// edit genre art
					this.listener.onArtAction(75);
					break;
				}
				// clear genre art (no edit entry in the list)
				this.listener.onArtAction(23);
				break;
			case 4:
				// clear genre art
				this.listener.onArtAction(23);
				break;
		}
	}
}

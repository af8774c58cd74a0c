/*
 * Dialog button handler that ends the owning ArtPickerActivity by calling finish() when the button
 * it is attached to is pressed, whichever button that is.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.content.DialogInterface;

final class ArtPickerCancelListener implements DialogInterface.OnClickListener {
   final ArtPickerActivity activity;

	ArtPickerCancelListener(ArtPickerActivity activity) {
      this.activity = activity;
   }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}

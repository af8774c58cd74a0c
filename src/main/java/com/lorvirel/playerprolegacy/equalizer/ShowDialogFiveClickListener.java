/*
 * Opens the activity's managed dialog with id 5 on every click, holding no state other than the
 * activity reference.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Click listener that shows dialog 5
 */
final class ShowDialogFiveClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>ShowDialogFiveClickListener</code>
	 */
	ShowDialogFiveClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(5);
	}
}

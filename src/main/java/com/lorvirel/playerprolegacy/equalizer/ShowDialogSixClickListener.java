/*
 * Opens the activity's managed dialog with id 6 on every click, holding no state other than the
 * activity reference.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Click listener that shows dialog 6
 */
final class ShowDialogSixClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>ShowDialogSixClickListener</code>
	 */
	ShowDialogSixClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(6);
	}
}

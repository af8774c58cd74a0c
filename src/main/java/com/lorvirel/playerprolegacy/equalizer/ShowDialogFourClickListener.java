/*
 * Opens the activity's managed dialog with id 4 on every click of the attached view.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

final class ShowDialogFourClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>ShowDialogFourClickListener</code>
	 */
	ShowDialogFourClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(4);
	}
}

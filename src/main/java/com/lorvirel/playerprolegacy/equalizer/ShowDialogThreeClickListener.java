/*
 * Opens the activity's managed dialog with id 3 on every click of the attached view.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

final class ShowDialogThreeClickListener implements View.OnClickListener {
	final EqualizerActivity activity;
	/**
	 * Constructor of <code>ShowDialogThreeClickListener</code>
	 */
	ShowDialogThreeClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(3);
	}
}

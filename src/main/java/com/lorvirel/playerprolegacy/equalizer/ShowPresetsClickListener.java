/*
 * Opens the activity's managed dialog with id 0 on every click, holding no state other than the
 * activity reference.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Show presets click listener
 */
final class ShowPresetsClickListener implements View.OnClickListener {

	final EqualizerActivity activity;

	/**
	 * Constructor of <code>ShowPresetsClickListener</code>
	 */
	ShowPresetsClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showDialog(0);
	}
}

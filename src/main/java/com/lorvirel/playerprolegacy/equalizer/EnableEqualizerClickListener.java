/*
 * Copies the checked state of the activity's enable toggle into the preset store on each click, so
 * the store's enabled flag follows the toggle.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Enable equalizer click listener
 */
final class EnableEqualizerClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>EnableEqualizerClickListener</code>
	 */
	EnableEqualizerClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.enabledToggle.isChecked()) {
			activity.presets.setEnabled(true);
		} else {
			activity.presets.setEnabled(false);
		}
	}
}

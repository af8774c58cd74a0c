/*
 * Forwards each click to the activity's resetBands method; the listener keeps no state beyond the
 * activity it was built with.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Reset bands click listener
 */
final class ResetBandsClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>ResetBandsClickListener</code>
	 */
	ResetBandsClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.resetBands();
	}
}

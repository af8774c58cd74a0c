/*
 * Resets one equalizer band when its tag view is clicked while selected. The slider goes back to
 * centerLevel and the tag is deselected. The preset store gets the matching level, and the preset
 * label is refreshed.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Band tag click listener
 */
final class BandTagClickListener implements View.OnClickListener {

	final EqualizerActivity activity;
	/**
	 * Constructor of <code>BandTagClickListener</code>
	 */
	BandTagClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.isSelected()) {
			short bandId = ((Short) v.getTag()).shortValue();
			activity.bandSliders[bandId].setValue(activity.centerLevel);
			v.setSelected(false);
			// The store gets minLevel plus centerLevel; for example, minLevel -1500 and
			// centerLevel 1500 store 0.
			activity.presets.setBandLevel(bandId, (short) (activity.minLevel + activity.centerLevel));
			activity.presetLabel.setText(activity.presets.getCurrentPresetName());
		}
	}
}

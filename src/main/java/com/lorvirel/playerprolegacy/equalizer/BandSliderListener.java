/*
 * Applies one equalizer band's slider to the presets. Each new position p is written as band level
 * minLevel + p, the band button is selected while p is off centre, and the preset label is
 * refreshed once per drag. onStartTracking must run first, since it seeds the last value and the
 * button state, and release applies the final position.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.SystemClock;

import com.lorvirel.playerprolegacy.widgets.SliderListener;
import com.lorvirel.playerprolegacy.widgets.ValueSlider;

final class BandSliderListener implements SliderListener {
	final EqualizerActivity activity;
	private long lastTime;
	private int lastValue;
	private boolean active;
	private boolean textUpdated;

	public BandSliderListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	private void applyBandLevel(ValueSlider slider, int newLevel) {
		if (newLevel != lastValue) {
			short band = ((Short) slider.getTag()).shortValue();
			activity.presets.setBandLevel(band, (short) (activity.minLevel + newLevel));

			// active mirrors the button's selected state, so setSelected is called only when the
			// band crosses centre; with a range of 3000 the centre is 1500, so moving from 1500 to
			// 1600 selects the button.
			if (newLevel != activity.centerLevel && !active) {
				activity.bandButtons[band].setSelected(true);
				active = true;
			} else if (newLevel == activity.centerLevel && active) {
				activity.bandButtons[band].setSelected(false);
				active = false;
			}

			if (!textUpdated) {
				activity.presetLabel.setText(activity.presets.getCurrentPresetName());
				textUpdated = true;
			}

			lastValue = newLevel;
		}
	}

	@Override
	public final void onStartTracking(ValueSlider slider) {
		textUpdated = false;
		lastValue = slider.getValue();
		active = lastValue != activity.centerLevel;
	}

	@Override
	public final void onProgressChanged(ValueSlider slider, int level,
			boolean fromUser) {
		if (fromUser) {
			long currentTime = SystemClock.elapsedRealtime();
			if (currentTime - lastTime > 200) {
				applyBandLevel(slider, level);
			}
		}
	}

	@Override
	public final void onStopTracking(ValueSlider slider) {
		applyBandLevel(slider, slider.getValue());
	}
}

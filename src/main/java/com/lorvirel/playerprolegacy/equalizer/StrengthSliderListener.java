/*
 * Writes bass strength from the master slider into the presets. While dragging, changes more than
 * 200 ms apart are applied, and release applies the final value if it differs from the last one
 * written. The preset label is refreshed once per drag and again on a differing release, and
 * onStartTracking seeds the last level.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.SystemClock;

import com.lorvirel.playerprolegacy.widgets.SliderListener;
import com.lorvirel.playerprolegacy.widgets.ValueSlider;

final class StrengthSliderListener implements SliderListener {
	final EqualizerActivity activity;
	private long lastTime;
	private int lastLevel;
	private boolean changed;

	public StrengthSliderListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStartTracking(ValueSlider slider) {
		lastLevel = slider.getValue();
		changed = false;
	}

	@Override
	public final void onProgressChanged(ValueSlider slider, int newLevel,
			boolean fromUser) {
		if (fromUser) {
			long currentTime = SystemClock.elapsedRealtime();
			if (currentTime - lastTime > 200 && newLevel != lastLevel) {
				activity.presets.setBassStrength((short) newLevel);
				lastLevel = newLevel;
				lastTime = currentTime;

				if (!changed) {
					activity.presetLabel.setText(activity.presets.getCurrentPresetName());
					changed = true;
				}
			}
		}
	}

	@Override
	public final void onStopTracking(ValueSlider slider) {
		int newLevel = slider.getValue();
		// Skips the write when the updates made during the drag already stored this value.
		if (newLevel != lastLevel) {
			activity.presets.setBassStrength((short) newLevel);
			activity.presetLabel.setText(activity.presets.getCurrentPresetName());
		}
	}
}

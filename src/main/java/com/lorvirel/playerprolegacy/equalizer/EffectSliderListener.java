/*
 * Drives the strength effect from a slider with a range of 0 to 1000. Drag updates more than 200
 * ms apart and the final position on release set the strength, and the effect is switched off
 * below 10 and on above 10. The constructor reads the effect's current state, so
 * activity.strengthEffect must be set first.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.os.SystemClock;

import com.lorvirel.playerprolegacy.widgets.SliderListener;
import com.lorvirel.playerprolegacy.widgets.ValueSlider;

final class EffectSliderListener implements SliderListener {
	final EqualizerActivity activity;

	public EffectSliderListener(EqualizerActivity activity) {
		this.activity = activity;
		enabled = activity.strengthEffect.isEnabled();
		lastLevel = activity.strengthEffect.getStrength();
	}

	private long lastTime;
	private boolean enabled;

	private int lastLevel;

	private void applyLevel(int newLevel) {
		if (newLevel != lastLevel) {
			activity.strengthEffect.setStrength((short) newLevel);
			lastLevel = newLevel;
			// Exactly 10 leaves the enabled state as it is; for example 5 turns the effect off and
			// 11 turns it on.
			if (newLevel < 10 && enabled) {
				enabled = false;
				activity.strengthEffect.setEnabled(false);
			} else if (newLevel > 10 && !enabled) {
				enabled = true;
				activity.strengthEffect.setEnabled(true);
			}
		}
	}

	@Override
	public final void onStartTracking(ValueSlider slider) {
		// Don't do anything
	}

	@Override
	public final void onProgressChanged(ValueSlider slider, int level,
			boolean fromUser) {
		if (fromUser) {
			long currentTime = SystemClock.elapsedRealtime();
			if (currentTime - lastTime > 200) {
				applyLevel(level);
				lastTime = currentTime;
			}
		}
	}

	@Override
	public final void onStopTracking(ValueSlider slider) {
		applyLevel(slider.getValue());
	}
}

/*
 * Slider events that ValueSlider implementations report, each carrying the slider that fired it.
 */
package com.lorvirel.playerprolegacy.widgets;

public interface SliderListener {
	void onStartTracking(ValueSlider slider);

	void onProgressChanged(ValueSlider slider, int progress, boolean fromUser);

	void onStopTracking(ValueSlider slider);
}

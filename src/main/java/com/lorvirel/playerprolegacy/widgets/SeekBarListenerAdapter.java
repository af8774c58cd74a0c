/*
 * Forwards a real SeekBar's change callbacks to a SliderListener. It replaces the SeekBar argument
 * with its SeekBarProgressWrapper, so listeners get the same ValueSlider type they would get from
 * the reflective wrapper.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.widget.SeekBar;

final class SeekBarListenerAdapter implements SeekBar.OnSeekBarChangeListener {
    
	final SeekBarProgressWrapper wrapper;
	final SliderListener listener;
	
	SeekBarListenerAdapter(SeekBarProgressWrapper wrapper, SliderListener listener) {
		super();
		this.wrapper = wrapper;
		this.listener = listener;
	}
	
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onProgressChanged(wrapper, progress, fromUser);
    }
    public final void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTracking(wrapper);
    }
    public final void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTracking(wrapper);
    }
}

/*
 * Chooses a ValueSlider implementation: null gives null, a SeekBar gets the direct wrapper, and
 * any other object gets the reflective one, which callers should test with isStale.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.widget.SeekBar;

public final class SliderFactory {
    public static ValueSlider create(Object sliderInstance) {
        if (sliderInstance == null) {
            return null;
        } else if (sliderInstance instanceof SeekBar) {
            SeekBar seekBar = (SeekBar)sliderInstance;
            return new SeekBarProgressWrapper(seekBar);
        } else {
            return new ReflectiveProgressWrapper(sliderInstance);
        }
    }
}

/*
 * ValueSlider backed directly by an android.widget.SeekBar, passing each call straight through;
 * SliderFactory uses it for genuine SeekBar instances.
 */
package com.lorvirel.playerprolegacy.widgets;

import android.widget.SeekBar;

final class SeekBarProgressWrapper implements ValueSlider {
    private final SeekBar seekBar;

    public SeekBarProgressWrapper(SeekBar seekBarInstance) {
        this.seekBar = seekBarInstance;
    }

    public final int getValue() {
        return this.seekBar.getProgress();
    }

    public void setValue(int progress) {
        this.seekBar.setProgress(progress);
    }

    public void setListener(SliderListener listener) {
        // The adapter hands this wrapper, not the SeekBar itself, to the listener.
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(this, listener));
    }

    public void setTag(Object tag) {
        this.seekBar.setTag(tag);
    }

    public Object getTag() {
        return this.seekBar.getTag();
    }

    public void setMax(int max) {
        this.seekBar.setMax(max);
    }

    public boolean isStale() {
        // Never stale, because every method it calls exists on SeekBar at compile time.
        return false;
    }
}

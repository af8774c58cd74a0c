package com.lorvirel.playerprolegacy.equalizer;

import android.view.View;

/**
 * Click listener that resets the bass strength.
 */
final class ResetBandClickListener implements View.OnClickListener {
    final EqualizerActivity activity;
    
    ResetBandClickListener(final EqualizerActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Sets the bass strength to 500 and updates the slider and preset label.
     */
    @Override
    public final void onClick(final View v) {
        // 500 is the value both the equalizer and the slider are reset to; ReflectiveEqualizer
        // ignores setBassStrength.
        activity.presets.setBassStrength((short) 500);
        activity.masterSlider.setValue(500);
        activity.presetLabel.setText(activity.presets.getCurrentPresetName());
    }

}

package com.lorvirel.playerprolegacy.settings;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Updates the hue and saturation views of a color picker once the layout is done, then stops listening.
 */
/* package */
final class ColorPickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ColorPickerPreference preference;

    final View view;

    /**
     * The constructor.
     * @param copy The ColorPickerPreference that is being acted upon.
     * @param view A View that has registered this listener.
     */
    /* package */
    ColorPickerLayoutListener(final ColorPickerPreference copy, final View view) {
        this.preference = copy;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // The gradients depend on measured view sizes, which are only known after layout; the
        // listener removes itself so this runs once.
        this.preference.updateHueGradient();
        this.preference.updateSaturationValue();
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}

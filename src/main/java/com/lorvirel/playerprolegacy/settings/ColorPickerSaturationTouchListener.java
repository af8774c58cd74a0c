/*
 * Maps touches on the saturation/value square to the picker's saturation and value. It then
 * redraws the square's state and the preview color.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.MotionEvent;
import android.view.View;

/* package */
final class ColorPickerSaturationTouchListener implements View.OnTouchListener {
    final ColorPickerPreference preference;

    /* package */
    ColorPickerSaturationTouchListener(final ColorPickerPreference copy) {
        this.preference = copy;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            // Clamping to the view's bounds keeps both results within [0, 1] when a drag leaves
            // the square.
            if (x < 0.0f) {
                x = 0.0f;
            }
            if (x > this.preference.saturationView.getMeasuredWidth()) {
                x = this.preference.saturationView.getMeasuredWidth();
            }
            if (y < 0.0f) {
                y = 0.0f;
            }
            if (y > this.preference.saturationView.getMeasuredHeight()) {
                y = this.preference.saturationView.getMeasuredHeight();
            }

            // Saturation grows from 0 at the left edge to 1 at the right, e.g. x 50 in a 200 wide
            // view gives 0.25.
            ColorPickerPreference.setSaturation(this.preference, x * (1.0f / this.preference.saturationView
                    .getMeasuredWidth()));
            // Value is inverted so the top is 1 and the bottom 0, e.g. y 25 in a 100 high view
            // gives 0.75.
            ColorPickerPreference.setValue(this.preference, 1.0f - (y * (1.0f / this.preference.saturationView
                    .getMeasuredHeight())));

            this.preference.updateSaturationValue();
            this.preference.previewView.setBackgroundColor(this.preference.getColor());

            // Consuming the down event lets this listener receive the following move and up events
            // of the same drag.
            consumed = true;
        }
        return consumed;
    }
}

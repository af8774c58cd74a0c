/*
 * Maps touches on the hue strip to a hue and refreshes the rest of the color picker from it: the
 * saturation view, the hue gradient and the preview color.
 */
package com.lorvirel.playerprolegacy.settings;

import android.view.MotionEvent;
import android.view.View;

/* package */
final class ColorPickerHueTouchListener implements View.OnTouchListener {
    final ColorPickerPreference preference;

    /* package */
    ColorPickerHueTouchListener(final ColorPickerPreference copy) {
        this.preference = copy;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            // Touches outside the strip are clamped, so dragging past an edge keeps the hue at
            // that end.
            float y = event.getY();
            if (y < 0.0f) {
                y = 0.0f;
            }
            // A position past the bottom becomes just above the height, giving a hue slightly
            // above 0 rather than exactly 0.
            if (y > this.preference.hueView.getMeasuredHeight()) {
                y = this.preference.hueView.getMeasuredHeight() - 0.001f;
            }
            // The top of the strip is 360 and the bottom is 0. For a strip 360 high, y 90 gives
            // 270 and y 180 gives 180.
            float hue = 360.0f - (360.0f / this.preference.hueView.getMeasuredHeight() * y);
            // 360 and 0 are the same hue, so 360 is folded to 0 to keep the hue in [0, 360).
            if (hue == 360.0f) {
                hue = 0.0f;
            }

            // The hue is stored first because the saturation view, the gradient and the preview
            // all read it back from the preference.
            ColorPickerPreference.setHue(this.preference, hue);
            this.preference.saturationView.setHue(ColorPickerPreference.getHue(this.preference));
            this.preference.updateHueGradient();
            this.preference.previewView.setBackgroundColor(this.preference.getColor());
            // Down, move and up are consumed. Consuming the down lets the view keep receiving the
            // rest of the gesture.
            consumed = true;
        }
        return consumed;
    }
}

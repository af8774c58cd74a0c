/*
 * Holds the colour being edited as one HSV array. The touch listeners change it through the static
 * accessors, and getColor converts it on demand. Opening the dialog reloads the array from the
 * stored colour, so unsaved picks are dropped. Closing it nulls hueView, and that is what switches
 * getColor back to the stored colour.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.lorvirel.playerprolegacy.R;

/**
 * Dialog preference that picks a colour by hue (a vertical strip, 360 at the top) and by
 * saturation and value (a square), with a preview. Stores the colour as an int.
 */
public class ColorPickerPreference extends DialogPreference {
    View hueView;
    SaturationValueView saturationView;
    View previewView;
    /**
     * Holds hue in degrees, then saturation and value, in the order Color.HSVToColor expects.
     */
    private final float[] hsv = new float[3];
    private int color;
    private GradientDrawable hueGradient;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.color_picker);
    }

    /**
     * The static accessors only read or write the array and change no view, so the display is
     * refreshed separately.
     */
    static void setHue(ColorPickerPreference preference, float hue) {
        preference.hsv[0] = hue;
    }

    static float getHue(ColorPickerPreference preference) {
        return preference.hsv[0];
    }

    static void setSaturation(ColorPickerPreference preference, float saturation) {
        preference.hsv[1] = saturation;
    }

    static void setValue(ColorPickerPreference preference, float value) {
        preference.hsv[2] = value;
    }

    /** The colour being picked while the dialog is open, else the stored one. */
    public int getColor() {
        return this.hueView != null ? Color.HSVToColor(this.hsv) : this.color;
    }

    /** The strip's gradient is the same for every hue: it is made once, and setting it again does nothing. */
    void updateHueGradient() {
        if (this.hueGradient == null) {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                // Seven stops run from 360 down to 0 in steps of 60, at full saturation and value.
                // They are drawn top to bottom, so the top is 360 and the bottom is 0.
                hues[i] = Color.HSVToColor(new float[] { 360.0f - 60.0f * i, 1.0f, 1.0f });
            }
            this.hueGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues);
        }
        this.hueView.setBackgroundDrawable(this.hueGradient);
    }

    void updateSaturationValue() {
        // The square shows the current hue, and its marker sits at the current saturation and
        // value.
        this.saturationView.setHue(this.hsv[0]);
        this.saturationView.setMarker(this.hsv[1], this.hsv[2]);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The array is reloaded from the stored colour every time the dialog opens.
        Color.colorToHSV(this.color, this.hsv);
        this.hueView = view.findViewById(R.id.color_picker_hue);
        this.saturationView = (SaturationValueView) view.findViewById(R.id.color_picker_saturation);
        this.previewView = view.findViewById(R.id.color_picker_preview);
        this.previewView.setBackgroundColor(this.color);
        this.hueView.setOnTouchListener(new ColorPickerHueTouchListener(this));
        this.saturationView.setOnTouchListener(new ColorPickerSaturationTouchListener(this));
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPickerLayoutListener(this, view));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The colour must be read before hueView is cleared, because afterwards getColor would
        // return the old stored colour.
        int picked = getColor();
        this.hueView = null;
        // The colour is kept only if OK was pressed and the change listener accepts it.
        if (positiveResult && callChangeListener(Integer.valueOf(picked))) {
            this.color = picked;
            persistInt(picked);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute gives white.
        return Integer.valueOf(a.getInt(index, Color.WHITE));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        int fallback = defaultValue != null ? ((Integer) defaultValue).intValue() : Color.WHITE;
        // When restoring, the persisted int is read, falling back to the default. Otherwise the
        // default is taken and written at once.
        this.color = restore ? getPersistedInt(fallback) : fallback;
        if (!restore) {
            persistInt(this.color);
        }
    }
}

/*
 * Handles a change of the color theme list. It updates the preview's theme name and enables the
 * color picker only for the custom theme. It also records both the custom color and the theme
 * color on the configure activity. The theme color is looked up by position, so the values list
 * must match the theme preference's entry values index for index.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.settings.ColorPickerPreference;

import java.util.List;

final class ColorThemePreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;
    final ColorPickerPreference colorPreference;
    final List colorValues;

    ColorThemePreferenceListener(MediaAppWidgetConfigureBase parent, ColorPickerPreference preference, List values) {
        configure = parent;
        colorPreference = preference;
        colorValues = values;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        configure.widgetPreview.setItemName(value);
        // The color picker is only usable for the custom theme
        if ("custom".equals(value)) {
            colorPreference.setEnabled(true);
            // Switching to custom takes the picker's current color at once, so the preview matches
            // it before the picker is touched again.
            configure.customColor = colorPreference.getColor();
            configure.widgetPreview.setTrackIndex(configure.customColor);
        } else {
            colorPreference.setEnabled(false);
            // Themes other than custom reset the custom color to 0.
            configure.customColor = 0;
        }
        // The new value's position in the theme list picks the color, e.g. a value found at index
        // 2 takes colorValues.get(2).
        configure.themeColor = (Integer) colorValues.get(configure.colorThemePreference.findIndexOfValue(value));

        return true;
    }
}

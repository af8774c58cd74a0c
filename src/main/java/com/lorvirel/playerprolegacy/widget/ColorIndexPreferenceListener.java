/*
 * Stores a changed integer preference as the configure activity's custom color and shows it on the
 * widget preview through setTrackIndex.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class ColorIndexPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    ColorIndexPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast needs an Integer value and throws ClassCastException for any other type.
        // Returning true lets the preference save the value.
        configure.customColor = ((Integer) newValue);
        configure.widgetPreview.setTrackIndex(configure.customColor);
        return true;
    }
}

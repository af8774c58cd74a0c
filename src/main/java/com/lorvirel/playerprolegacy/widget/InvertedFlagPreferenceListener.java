/*
 * Drives the widget preview's album visibility from a boolean preference, with the sense inverted.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class InvertedFlagPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    InvertedFlagPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // True hides the album, and false or null shows it. For example, checking the preference
        // calls setShowAlbum(false).
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setShowAlbum(false);
        } else {
            configure.widgetPreview.setShowAlbum(true);
        }
        return true;
    }
}

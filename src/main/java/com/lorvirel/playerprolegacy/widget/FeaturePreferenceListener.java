/*
 * Shows or hides the track duration in the widget preview to match a boolean preference.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class FeaturePreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    FeaturePreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null or non-Boolean new value counts as false and hides the duration. Returning true
        // lets the change be saved.
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setShowDuration(true);
        } else {
            configure.widgetPreview.setShowDuration(false);
        }
        return true;
    }
}

/*
 * Shows or hides the rating bar in the widget preview to match a boolean preference.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class ExtraPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    ExtraPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null or non-Boolean new value counts as false and hides the rating bar. Returning true
        // lets the change be saved.
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setShowRatingBar(true);
        } else {
            configure.widgetPreview.setShowRatingBar(false);
        }
        return true;
    }
}

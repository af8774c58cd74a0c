/*
 * Passes a boolean preference to the widget preview's setByTrack flag.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class FlagPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    FlagPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any value other than Boolean.TRUE, including null, passes false. The method always
        // returns true, so the new value is kept.
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setByTrack(true);
        } else {
            configure.widgetPreview.setByTrack(false);
        }
        return true;
    }
}

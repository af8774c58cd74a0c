/*
 * Forwards an integer preference value to the widget preview as its rating and accepts the change.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class IntPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    IntPreferenceChangeListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast requires an Integer, and any other type throws ClassCastException.
        configure.widgetPreview.setRating((Integer) newValue);
        return true;
    }
}

/*
 * Mirrors a boolean preference onto the widget preview's title visibility and always accepts the
 * change.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class DisplayPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    DisplayPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Boolean.TRUE.equals treats null or any non-Boolean value as false, so the title is
        // hidden instead of an exception being thrown.
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setShowTitle(true);
        } else {
            configure.widgetPreview.setShowTitle(false);
        }
        return true;
    }
}

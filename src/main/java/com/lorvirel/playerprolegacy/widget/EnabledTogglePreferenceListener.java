/*
 * Reacts to a boolean preference by toggling the preview's artwork and the enabled state of two
 * dependent preferences on the configure activity.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class EnabledTogglePreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    EnabledTogglePreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Artwork uses the inverted sense: true hides the artwork and enables both dependents,
        // while false, null or a non-Boolean value shows the artwork and disables them.
        if (Boolean.TRUE.equals(newValue)) {
            configure.widgetPreview.setShowArtwork(false);
            configure.firstDependentPreference.setEnabled(true);
            configure.secondDependentPreference.setEnabled(true);
        } else {
            configure.widgetPreview.setShowArtwork(true);
            configure.firstDependentPreference.setEnabled(false);
            configure.secondDependentPreference.setEnabled(false);
        }
        return true;
    }
}

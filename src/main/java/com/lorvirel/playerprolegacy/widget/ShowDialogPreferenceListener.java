/*
 * Opens the configure activity's dialog 0 when a boolean preference is turned on, and accepts
 * every change.
 */
package com.lorvirel.playerprolegacy.widget;

import android.preference.Preference;

final class ShowDialogPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MediaAppWidgetConfigureBase configure;

    ShowDialogPreferenceListener(MediaAppWidgetConfigureBase parent) {
        configure = parent;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unboxing throws NullPointerException for a null value. Turning the preference off opens
        // nothing but the value is still saved.
        if ((Boolean) newValue) {
            configure.showDialog(0);
        }
        return true;
    }
}

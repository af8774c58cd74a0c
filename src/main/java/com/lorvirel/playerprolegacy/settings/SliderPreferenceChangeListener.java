/*
 * Enables a second list preference only while the changed setting is set to "slider".
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.ListPreference;
import android.preference.Preference;

/* package */
final class SliderPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final PlayerProSettingsActivity activity;

    final ListPreference preference;

    /* package */
    SliderPreferenceChangeListener(final PlayerProSettingsActivity activity, final ListPreference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(final Preference p, final Object newvalue) {
        // Only the exact string "slider" enables it; any other value, including null, disables it.
        if ("slider".equals(newvalue)) {
            preference.setEnabled(true);
        } else {
            preference.setEnabled(false);
        }
        // Returning true lets the new value be saved.
        return true;
    }
}

/*
 * Preference change handler that passes the newly chosen preset string, with the activity and its
 * settingsStore, to DolbySrs.setDolbySrsPreset and accepts the change.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.equalizer.DolbySrs;

final class EqualizerPresetChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    EqualizerPresetChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // newValue must be a String; any other type throws ClassCastException before the preset is
        // applied.
        final String value = (String) newValue;
        DolbySrs.setDolbySrsPreset(activity, activity.settingsStore, value);
        // Returning true lets the preference store the new value.
        return true;
    }
}

/*
 * Preference change handler that hands the chosen name and the activity's settingsStore to
 * AudioEffects.setVirtualizerPreset, then accepts the change.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.equalizer.AudioEffects;

final class EqualizerPresetDeleteListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    EqualizerPresetDeleteListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // newValue must be a String, or this cast throws before anything is applied.
        final String presetName = (String) newValue;
        AudioEffects.setVirtualizerPreset(presetName, activity.settingsStore);
        // True lets the preference keep the new value.
        return true;
    }
}

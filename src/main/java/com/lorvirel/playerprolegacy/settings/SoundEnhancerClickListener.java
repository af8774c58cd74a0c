/*
 * Preference click handler that starts an external settings page through a fixed implicit intent
 * action.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Intent;
import android.preference.Preference;

final class SoundEnhancerClickListener implements Preference.OnPreferenceClickListener
{
    final PlayerProSettingsActivity activity;

    SoundEnhancerClickListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(final Preference preference)
    {
        activity.startActivity(
            new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage"));
        // False leaves the click unconsumed, so the preference's default click handling still
        // runs.
        return false;
    }
}

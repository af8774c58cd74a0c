/*
 * Preference change handler that scales an integer preference value to tenths and passes it to the
 * playback service's setVolumeLevel.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceVolumeChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceVolumeChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // This reads the shared static once; when it is null the preference still stores the
        // value.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            // newValue must be an Integer; this cast is outside the try.
            final int volume = (Integer) newValue;
            try
            {
                // Example: 7 becomes 0.7f and 10 becomes 1.0f.
                service.setVolumeLevel((float) volume / 10.0f);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

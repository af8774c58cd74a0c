/*
 * Preference change handler that scales an integer preference value to tenths and passes it to the
 * playback service's setVolume.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceVolumeSetListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceVolumeSetListener(final PlayerProSettingsActivity activity)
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
            final int volume = (Integer) newValue;
            try
            {
                // Example: 5 becomes 0.5f; any exception from the call is dropped and true is
                // still returned.
                service.setVolume((float) volume / 10.0f);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

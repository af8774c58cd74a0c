/*
 * Preference change handler that converts a string choice with
 * PlayerProSettings.parseAudioPriority and passes the result to the playback service's
 * setAudioPriority.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceEqStringChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceEqStringChangeListener(final PlayerProSettingsActivity activity)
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
            final String value = (String) newValue;
            try
            {
                // Parsing happens inside the try, so a parse error is dropped just like a service
                // error, and true is still returned.
                service.setAudioPriority(PlayerProSettings.parseAudioPriority(value));
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

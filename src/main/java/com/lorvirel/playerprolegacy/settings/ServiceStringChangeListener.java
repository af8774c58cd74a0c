/*
 * Preference change handler that converts a string choice with
 * PlayerProSettings.parseAudioBufferSize and passes the result to the playback service's
 * setAudioBufferSize.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceStringChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceStringChangeListener(final PlayerProSettingsActivity activity)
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
                // Parsing is inside the try, so a parse error is dropped along with any service
                // error and the change is accepted.
                service.setAudioBufferSize(PlayerProSettings.parseAudioBufferSize(value));
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

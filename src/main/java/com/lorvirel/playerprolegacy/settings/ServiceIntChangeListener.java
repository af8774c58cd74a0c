/*
 * Preference change handler that converts a string choice with
 * PlayerProSettings.parseReplayGainSource and passes the resulting int to the playback service.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceIntChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceIntChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // This reads the shared static once; when it is null nothing is parsed and the preference
        // just stores the value.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            final String stringValue = (String) newValue;
            // This parse runs outside the try, so any exception it throws is not caught here,
            // unlike errors from setReplayGainSource.
            final int value = PlayerProSettings.parseReplayGainSource(stringValue);
            try
            {
                service.setReplayGainSource(value);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

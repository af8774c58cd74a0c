/*
 * Preference change handler that forwards a checkbox's new Boolean to the playback service through
 * setOption when a service is present.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceBooleanChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceBooleanChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // This reads the shared static once; when it is null the preference still stores the value
        // but the service is not told.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            final boolean enabled = (Boolean) newValue;
            // Any exception, a RemoteException included, is dropped and the change is still
            // accepted.
            try
            {
                service.setOption(enabled);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

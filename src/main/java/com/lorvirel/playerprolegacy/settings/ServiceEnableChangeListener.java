/*
 * Preference change handler that passes a checkbox's new Boolean to the playback service's
 * setEnabled when a service is present.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceEnableChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceEnableChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        // This reads the shared static once; when it is null only the preference stores the value.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            // The cast sits outside the try, so a non-Boolean value throws here; errors from
            // setEnabled are dropped and the change is still accepted.
            final boolean enabled = (Boolean) newValue;
            try
            {
                service.setEnabled(enabled);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

/*
 * Preference change handler that passes a checkbox's new Boolean to the playback service's
 * setToggle when a service is present.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class ServiceToggleChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceToggleChangeListener(final PlayerProSettingsActivity activity)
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
            // setToggle are dropped and the change is still accepted.
            final boolean enabled = (Boolean) newValue;
            try
            {
                service.setToggle(enabled);
            }
            catch (final Exception e)
            {
                // Ignore
            }
        }
        return true;
    }
}

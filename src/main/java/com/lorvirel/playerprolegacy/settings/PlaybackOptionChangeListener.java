/*
 * Preference change handler that, when a boolean option flips, sends the playback service a new
 * auto crossfade time: either -1 or the time kept in settingsStore.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class PlaybackOptionChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    PlaybackOptionChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        // The service is read once so the null check and every call use one reference; with no
        // service the change is still accepted.
        final IMediaPlaybackService service = MusicUtils.service;
        try
        {
            if (service != null)
            {
                // This Boolean cast sits inside the try, so a non-Boolean value is swallowed
                // together with any service error.
                final boolean enabled = (Boolean) newValue;
                // Passes -1 when auto crossfade is off, or when the option is on and the shuffle
                // mode is 0; otherwise it passes the stored auto crossfade time.
                if (!activity.settingsStore.isAutoCrossfade() ||
                    (enabled && (!enabled || service.getShuffleMode() == 0)))
                {
                    // Example: auto crossfade on, option switched on and shuffle mode 0 gives -1;
                    // the same with shuffle mode 1, or with the option switched off, sends the
                    // stored time.
                    service.setAutoCrossfadeTime(-1);
                }
                else
                {
                    service.setAutoCrossfadeTime(activity.settingsStore.getAutoCrossfadeTime());
                }
            }
        }
        catch (final Exception e)
        {
            // Ignore
        }
        // Always true, so the preference keeps its new value even when the service call failed.
        return true;
    }
}

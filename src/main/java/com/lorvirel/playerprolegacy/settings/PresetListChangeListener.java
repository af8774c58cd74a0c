/*
 * Preference change handler that splits a comma-separated value into playlist names, starts
 * CreatePlaylistsTask with them, and never lets the preference store the value.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class PresetListChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    PresetListChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        final String value = (String) newValue;
        // Example: "a,b" gives two names; ",," gives none because trailing empty strings are
        // dropped, so no task starts.
        final String[] playlists = value.split(",");
        if (playlists.length > 0)
        {
            // The task is given this listener, not the activity.
            new CreatePlaylistsTask(this, playlists).execute(new Void[0]);
        }
        // False rejects the change, so the comma list is never persisted.
        return false;
    }
}

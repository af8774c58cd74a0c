/*
 * Keeps the activity's tabCount in step with a set of checkboxes and refuses to uncheck the last
 * one that is ticked.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class ServiceCountChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ServiceCountChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        final boolean enabled = (Boolean) newValue;
        if (enabled)
        {
            activity.tabCount++;
        }
        else if (activity.tabCount < 2)
        {
            // Example: tabCount is 1 and the user unchecks; dialog 0 shows, and false keeps the
            // box ticked with the count still 1.
            activity.showDialog(0);
            return false;
        }
        else
        {
            // Example: from 3, an uncheck leaves 2 and is accepted.
            activity.tabCount--;
        }
        return true;
    }
}

/*
 * Preference change handler that, when an option is switched on, checks three other packages by
 * version code and shows dialog 6 if any of them is present.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class ScrobblerConflictChangeListener implements Preference.OnPreferenceChangeListener
{
    final PlayerProSettingsActivity activity;

    ScrobblerConflictChangeListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(final Preference preference,
                                            final Object newValue)
    {
        final boolean enabled = (Boolean) newValue;
        // Switching off skips all the checks.
        if (enabled)
        {
            // A version code above 0 counts as installed here, so a package that is absent must
            // yield 0 or less.
            final boolean isLastFmInstalled =
                    activity.getPackageVersionCode(
                        "fm.last.android") > 0;

            final boolean isAndroidScrobblerInstalled =
                    activity.getPackageVersionCode(
                        "com.example.aslfms") > 0;

            final boolean isAndescrobblerInstalled =
                    activity.getPackageVersionCode(
                        "net.example.android.scrobbler") > 0;

            if (isLastFmInstalled || isAndroidScrobblerInstalled ||
                isAndescrobblerInstalled)
            {
                activity.showDialog(6);
            }
        }
        // The change is accepted whether or not the dialog was shown.
        return true;
    }
}

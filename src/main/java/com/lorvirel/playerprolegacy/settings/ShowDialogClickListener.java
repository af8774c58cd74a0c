/*
 * Preference click handler that shows the activity's managed dialog with id 10 and reports the
 * click as handled.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

final class ShowDialogClickListener implements Preference.OnPreferenceClickListener
{
    final PlayerProSettingsActivity activity;

    ShowDialogClickListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(final Preference preference)
    {
        activity.showDialog(10);
        return true;
    }
}

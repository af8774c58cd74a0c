package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

/**
 * Shows the licenses dialog when the preference is tapped.
 */
final class LicensesDialogClickListener implements Preference.OnPreferenceClickListener
{
    final PlayerProSettingsActivity activity;

    LicensesDialogClickListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(final Preference preference)
    {
        // Show a dialog with licenses information using the licensesdialog
        // library.
        new de.psdev.licensesdialog.f(activity).b().d().c().a().e().a().show();
        // Returning true marks the click as handled.
        return true;
    }
}

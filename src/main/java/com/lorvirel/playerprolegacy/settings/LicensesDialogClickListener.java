/*
 * Preference click handler that opens a licenses dialog built from the raw notices resource, with
 * the library's own license included.
 */
package com.lorvirel.playerprolegacy.settings;

import android.preference.Preference;

import com.lorvirel.playerprolegacy.R;

import de.psdev.licensesdialog.LicensesDialog;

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
        new LicensesDialog.Builder(activity).setNotices(R.raw.notices).setIncludeOwnLicense(true).build().show();
        // True marks the click as handled, so no default preference action follows.
        return true;
    }
}

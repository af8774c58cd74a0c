/*
 * Dialog confirm handler that ticks the use_headset checkbox and then closes the dialog.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class HeadsetEnableDialogListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    HeadsetEnableDialogListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        // Requires a CheckBoxPreference under the key use_headset; a missing key gives null, and
        // setChecked then throws.
        final CheckBoxPreference preference =
                (CheckBoxPreference) activity.findPreference("use_headset");
        preference.setChecked(true);
        dialog.cancel();
    }
}

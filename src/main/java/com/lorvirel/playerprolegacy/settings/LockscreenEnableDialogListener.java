/*
 * Dialog confirm handler that ticks the lockscreen_android checkbox and then closes the dialog.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class LockscreenEnableDialogListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    LockscreenEnableDialogListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        // Requires a CheckBoxPreference under the key lockscreen_android; a missing key gives
        // null, and setChecked then throws.
        final CheckBoxPreference preference =
                (CheckBoxPreference) activity.findPreference("lockscreen_android");
        preference.setChecked(true);
        dialog.cancel();
    }
}

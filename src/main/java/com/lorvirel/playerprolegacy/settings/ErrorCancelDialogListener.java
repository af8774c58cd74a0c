/*
 * Dialog button handler that only cancels its dialog, closing it and triggering any cancel
 * listener attached to that dialog.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;

final class ErrorCancelDialogListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    ErrorCancelDialogListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        dialog.cancel();
    }
}

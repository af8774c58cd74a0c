/*
 * Dialog button handler for the stored activity; the button id is ignored.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then calls forceSave on the activity.
 */
final class DismissDialogAndRefreshListener
	implements android.content.DialogInterface.OnClickListener
{
	final SPLEditActivity activity;

    DismissDialogAndRefreshListener(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // Called after dismiss, so the dialog is already closing when forceSave runs.
        SPLEditActivity.forceSave(activity);
    }
}

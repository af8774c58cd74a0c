/*
 * Closes the dialog on any button press; the button id is ignored and nothing else happens.
 */
package com.lorvirel.playerprolegacy.playlist;

import android.content.DialogInterface;

final class DismissDialogNeutralListener
	implements android.content.DialogInterface.OnClickListener
{
	final SPLEditActivity activity;

    DismissDialogNeutralListener(SPLEditActivity spleditactivity)
    {
        activity = spleditactivity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

/*
 * Dialog confirm handler that closes the dialog, calls MusicUtils.exitApp with the settings
 * activity as its Context, and then finishes that activity in this order.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.Context;
import android.content.DialogInterface;

import com.lorvirel.playerprolegacy.MusicUtils;

final class ClearServiceAndFinishListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    ClearServiceAndFinishListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        dialog.cancel();

        MusicUtils.exitApp((Context) activity);
        activity.finish();
    }
}

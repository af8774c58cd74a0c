/*
 * Dialog confirm handler that ticks the use_headset checkbox and, when a playback service is
 * available, tells it to enable headset handling and then refresh it.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class HeadsetEnableServiceDialogListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    HeadsetEnableServiceDialogListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        // The key use_headset must name a CheckBoxPreference; a missing key or another type throws
        // here.
        final CheckBoxPreference preference =
                (CheckBoxPreference) activity.findPreference("use_headset");
        preference.setChecked(true);
        // The shared static is read once into a local, so the null check and both calls use the
        // same reference; with null only the checkbox changes.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            try
            {
                // enableHeadset runs before updateHeadset; a RemoteException from either is
                // dropped and the checkbox stays ticked.
                service.enableHeadset();
                service.updateHeadset();
            }
            catch (final RemoteException ex)
            {
                // Do nothing
            }
        }
    }
}

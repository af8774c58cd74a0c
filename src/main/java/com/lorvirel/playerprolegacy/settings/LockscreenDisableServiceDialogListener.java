/*
 * Dialog confirm handler that unticks the lockscreen_android checkbox and, when a playback service
 * is available, tells it to disable its lockscreen and then refresh it.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.lorvirel.playerprolegacy.IMediaPlaybackService;
import com.lorvirel.playerprolegacy.MusicUtils;

final class LockscreenDisableServiceDialogListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    LockscreenDisableServiceDialogListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        // The key lockscreen_android must name a CheckBoxPreference; a missing key or another type
        // throws here.
        final CheckBoxPreference preference =
                (CheckBoxPreference) activity.findPreference("lockscreen_android");
        preference.setChecked(false);
        // The shared static is read once, so the null check and both calls see one reference; with
        // null only the checkbox changes.
        final IMediaPlaybackService service = MusicUtils.service;
        if (service != null)
        {
            try
            {
                // disableLockscreen runs before updateLockscreen; a RemoteException from either is
                // dropped and the checkbox stays unticked.
                service.disableLockscreen();
                service.updateLockscreen();
            }
            catch (final RemoteException ex)
            {
                // Do nothing
            }
        }
    }
}

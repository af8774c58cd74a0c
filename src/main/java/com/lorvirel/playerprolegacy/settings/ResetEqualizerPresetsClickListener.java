/*
 * Dialog confirm handler that resets the equalizer presets held through settingsStore, closes the
 * dialog and shows a short confirmation toast.
 */
package com.lorvirel.playerprolegacy.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprolegacy.R;
import com.lorvirel.playerprolegacy.equalizer.AudioEffects;

final class ResetEqualizerPresetsClickListener implements DialogInterface.OnClickListener
{
    final PlayerProSettingsActivity activity;

    ResetEqualizerPresetsClickListener(final PlayerProSettingsActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id)
    {
        // The reset runs before cancel, so it is already done when any cancel listener on the
        // dialog fires.
        AudioEffects.resetEqualizer(activity.settingsStore);
        dialog.cancel();
        Toast.makeText(
            activity,
            activity.getResources().getString(R.string.reset_eq_presets_toast),
            Toast.LENGTH_SHORT).show();
    }
}

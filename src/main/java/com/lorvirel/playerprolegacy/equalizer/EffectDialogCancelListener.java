/*
 * When the attached dialog is cancelled, hands the dialog id fixed at construction to
 * EqualizerActivity.removeDialog; it keeps no other state and ignores the dialog argument.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

final class EffectDialogCancelListener implements DialogInterface.OnCancelListener {
    final EqualizerActivity activity;
    final int dialogId;
    
    EffectDialogCancelListener(final EqualizerActivity activity, final int dialogId) {
        this.dialogId = dialogId;
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.removeDialog(dialogId);
    }

}

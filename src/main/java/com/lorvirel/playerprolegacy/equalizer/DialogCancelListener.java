/*
 * Passes the dialog id stored at construction to EqualizerActivity.removeDialog whenever the
 * dialog it is attached to is cancelled, for example with the back key.
 */
package com.lorvirel.playerprolegacy.equalizer;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final EqualizerActivity activity;
    final int dialogId;
    
    DialogCancelListener(final EqualizerActivity activity, final int dialogId) {
        this.dialogId = dialogId;
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.removeDialog(dialogId);
    }

}

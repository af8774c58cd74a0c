/*
 * Closes the picker activity when any button of the dialog it is attached to is pressed.
 */
package com.lorvirel.playerprolegacy.album;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    final AlbumArtPickerActivity activity;

    FinishDialogListener(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {
        activity.finish();
    }
}

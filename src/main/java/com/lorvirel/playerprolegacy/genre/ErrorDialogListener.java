/*
 * Any button of the picker's error dialog, whatever its which value, closes the genre art picker.
 */
package com.lorvirel.playerprolegacy.genre;

import android.content.DialogInterface;

/**
 * Closes the genre art picker from its error dialog.
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {
    final GenreArtPickerActivity activity;

    ErrorDialogListener(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

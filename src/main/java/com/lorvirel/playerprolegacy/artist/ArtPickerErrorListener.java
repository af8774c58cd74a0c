/*
 * Lets the artist art picker's error dialog close the picker: any dialog button finishes the
 * activity, whichever was pressed.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.DialogInterface;

/**
 * Closes the picker from its error dialog.
 */
final class ArtPickerErrorListener implements DialogInterface.OnClickListener {
    final ArtistArtPickerActivity activity;

    ArtPickerErrorListener(ArtistArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

/*
 * A dialog click listener that finishes the owning info activity whichever button was pressed;
 * neither the dialog nor which is read.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.DialogInterface;

/**
 * Closes the info screen from its error dialog.
 */
final class InfoErrorListener implements DialogInterface.OnClickListener {
    final ArtistGetInfoActivity activity;

    InfoErrorListener(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

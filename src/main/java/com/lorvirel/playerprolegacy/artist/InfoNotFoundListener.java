/*
 * Works like the error dialog's listener: any button of this dialog ends the info activity, since
 * neither the dialog nor which is consulted.
 */
package com.lorvirel.playerprolegacy.artist;

import android.content.DialogInterface;

/**
 * Closes the info screen from its not-found dialog.
 */
final class InfoNotFoundListener implements DialogInterface.OnClickListener {
    final ArtistGetInfoActivity activity;

    InfoNotFoundListener(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

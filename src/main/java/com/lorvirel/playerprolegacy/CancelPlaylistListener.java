package com.lorvirel.playerprolegacy;

import android.content.DialogInterface;

/**
 * Finishes without setting a result, so the caller sees the default cancelled result.
 */
final class CancelPlaylistListener implements DialogInterface.OnClickListener {
	final CreatePlaylist activity;
	CancelPlaylistListener(CreatePlaylist activity) {
		this.activity = activity;
	}
	@Override
    public final void onClick(DialogInterface dialog, int which) {
        // The user clicked Cancel, so just exit without changing
        // the playlist.
    	activity.finish();
    }
}

/*
 * Turns a tap in the playlist picker into a PlaylistActionListener call. Row 0 sends action 12 and
 * row 1 sends action 4, both with id -1, and any later row sends action 3 with that playlist's id.
 */
package com.lorvirel.playerprolegacy.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;

final class PlaylistClickListener implements DialogInterface.OnClickListener {
	final PlaylistPickerDialog fragment;
	final PlaylistActionListener listener;
	/**
	 * Ids of the listed playlists in display order. Index 0 matches dialog row 2, so row 4 reads
	 * playlistIds.get(2).
	 */
	final ArrayList playlistIds;

	PlaylistClickListener(PlaylistPickerDialog fragment, PlaylistActionListener listener, ArrayList playlistIds) {
		this.fragment = fragment;
		this.listener = listener;
		this.playlistIds = playlistIds;
	}

	@Override
	public final void onClick(DialogInterface dialog, int index) {
		dialog.dismiss();
		switch (index) {
			case 0:
				// now playing / party shuffle
				this.listener.onPlaylistAction(12, -1L);
				break;
			case 1:
				// new playlist
				this.listener.onPlaylistAction(4, -1L);
				break;
			default:
				// existing playlist, ids start after the two fixed entries
				this.listener.onPlaylistAction(3, (Long) this.playlistIds.get(index - 2));
		}
	}
}

/*
 * Callback that receives a playlist action code and a playlist id, which is -1 when no existing
 * playlist applies.
 */
package com.lorvirel.playerprolegacy.dialogs;

public interface PlaylistActionListener {
	public void onPlaylistAction(int action, long playlistId);
}

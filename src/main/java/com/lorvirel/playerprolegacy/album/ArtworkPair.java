/*
 * Mutable holder that pairs an album list adapter with a delete dialog controller.
 */
package com.lorvirel.playerprolegacy.album;

import com.lorvirel.playerprolegacy.DeleteDialogController;

final class ArtworkPair {
	public AlbumListAdapter key;
	public DeleteDialogController value;

	public ArtworkPair(AlbumListAdapter key, DeleteDialogController value) {
		this.key = key;
		this.value = value;
	}
}

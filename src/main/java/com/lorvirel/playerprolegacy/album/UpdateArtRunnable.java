package com.lorvirel.playerprolegacy.album;

/**
 * Runnable which updates the album art.
 */
final class UpdateArtRunnable implements Runnable {
	final AlbumGetInfoActivity activity;

	UpdateArtRunnable(final AlbumGetInfoActivity parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		activity.showArt();
	}
}

/*
 * An immutable holder whose constructor stores five view ids and an optional bitmap without
 * checking or copying them. Callers read the public final fields directly, and the bitmap is
 * shared with whoever built the holder.
 */
package com.lorvirel.playerprolegacy.skin;

import android.graphics.Bitmap;

/**
 * Ids of the now-playing bar of a browser screen, as set up by SkinHelper.setupMediaPicker, and
 * the skin's unknown-art bitmap for its thumbnail (null for the built-in skin).
 */
public final class NowPlayingViewIds
{
	public final int nowPlayingId;
	public final int thumbArtId;
	public final int titleId;
	public final int artistId;
	public final int goToPlayerId;
	public final Bitmap unknownArt;

	public NowPlayingViewIds( int nowPlayingId, int thumbArtId, int titleId, int artistId,
			int goToPlayerId, Bitmap unknownArt )
	{
		this.nowPlayingId = nowPlayingId;
		this.thumbArtId = thumbArtId;
		this.titleId = titleId;
		this.artistId = artistId;
		this.goToPlayerId = goToPlayerId;
		this.unknownArt = unknownArt;
	}
}

/*
 * Immutable value pairing the request and its bitmap with flags for which lookup succeeded.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.Bitmap;

/**
 * The bitmap loaded for an ArtworkSource request, with where it came from: album art, artist
 * art, or neither (the skin's default image).
 */
public final class ArtworkLoadResult {
	public final ArtworkSource source;
	public final Bitmap bitmap;
	public final boolean albumFound;
	public final boolean artistFound;
	public final boolean isDefault;

	public ArtworkLoadResult(ArtworkSource source, Bitmap bitmap, boolean albumFound, boolean artistFound) {
		this.source = source;
		this.bitmap = bitmap;
		this.albumFound = albumFound;
		this.artistFound = artistFound;
		// Derived, not passed in: true exactly when neither album nor artist art was found; both
		// flags may be true at once.
		this.isDefault = !albumFound && !artistFound;
	}
}

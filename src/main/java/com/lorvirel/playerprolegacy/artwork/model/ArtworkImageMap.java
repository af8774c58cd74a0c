/*
 * Keeps at most one ArtworkImage per ImageSize in an EnumMap. Putting a second image under the
 * same size replaces the first, and getSizes returns the keys in the enum's declared order.
 */
package com.lorvirel.playerprolegacy.artwork.model;

import java.util.EnumMap;
import java.util.Set;

public final class ArtworkImageMap {
	private EnumMap<ImageSize, ArtworkImage> images = new EnumMap<ImageSize, ArtworkImage>(ImageSize.class);

	public ArtworkImageMap() {}

	public final ArtworkImage getImage(ImageSize size) {
		return this.images.get(size);
	}

	public final Set<ImageSize> getSizes() {
		return this.images.keySet();
	}

	public final void putImage(ImageSize size, ArtworkImage artworkImage) {
		this.images.put(size, artworkImage);
	}
}

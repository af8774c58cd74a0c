/*
 * The five image variants that an ArtworkImageMap can use as keys, listed in EnumMap iteration
 * order.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public enum ImageSize {
	SMALL,
	MEDIUM,
	LARGE,
	SQUARE,
	ORIGINAL;

	ImageSize() {}
}

/*
 * Holds two int mode constants, 1 and 2, which the private MODES array repeats.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public final class ArtworkMode {
	public static final int FIRST_MODE = 1;
	public static final int SECOND_MODE = 2;
	private static final int[] MODES = new int[]{1, 2};

	protected ArtworkMode() {}
}

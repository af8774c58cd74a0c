/*
 * Holds the numeric codes for the picker layouts and names the layouts of a few screens by reusing
 * those codes.
 */
package com.lorvirel.playerprolegacy;

/**
 * Request codes of SkinHelper.setupMediaPicker: the kind of list a browser screen shows.
 */
public final class PlayerConstants {
	public static final int MEDIA_PICKER_LIST = 1;
	public static final int MEDIA_PICKER_EXPANDABLE_LIST = 2;
	public static final int MEDIA_PICKER_GRID = 3;

	/**
	 * These aliases share their values with the three codes above, so, for example, GENRE_ART
	 * equals 2 and compares equal to MEDIA_PICKER_EXPANDABLE_LIST.
	 */
	public static final int MEDIA_PICKER_MODE = MEDIA_PICKER_LIST;
	public static final int GENRE_ART = MEDIA_PICKER_EXPANDABLE_LIST;
	public static final int DEFAULT_ARTIST_CACHE = MEDIA_PICKER_LIST;
	public static final int ARTIST_GRID = MEDIA_PICKER_GRID;

	private PlayerConstants() {
	}
}

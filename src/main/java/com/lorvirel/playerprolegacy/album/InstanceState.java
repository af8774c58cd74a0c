package com.lorvirel.playerprolegacy.album;

import android.graphics.Bitmap;

/**
 * This class provides the activity saved instance state.
 */
final class InstanceState {
	/**
	 * A non-null value means the info lookup has not delivered its result yet.
	 */
	public InfoLoadCallback loadCallback;
	public Bitmap mainArt;
	public Bitmap altArt;
	public CharSequence description;
}

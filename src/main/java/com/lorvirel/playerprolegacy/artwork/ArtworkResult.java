/*
 * Immutable pair of a decoded bitmap and the file it was read from; the file is null when the
 * download task did not keep it.
 */
package com.lorvirel.playerprolegacy.artwork;

import android.graphics.Bitmap;

import java.io.File;

public final class ArtworkResult {

	public final File file;
	public final Bitmap bitmap;

	public ArtworkResult(File file, Bitmap bitmap) {
		this.file = file;
		this.bitmap = bitmap;
	}

}

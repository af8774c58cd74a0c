/*
 * Mutable description of one artwork image: where it lives (local path and URL), its MIME type and
 * pixel width and height, and int settings for sample size, quality, mode and a load counter.
 * Instances are stored in an ArtworkImageMap under an ImageSize, which is passed separately to
 * putImage. Every field starts at null or zero, and no setter checks its input.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public final class ArtworkImage {
	private String localPath;
	private String url;
	private String mimeType;
	private ImageSize size;
	private int width;
	private int height;
	private int sampleSize;
	private int quality;
	private int loadCount;
	private int mode;

	public ArtworkImage() {}

	public final ImageSize getSize() {
		return this.size;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setSize(ImageSize size) {
		this.size = size;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setQuality(int quality) {
		this.quality = quality;
	}

	public final void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public final int getWidth() {
		return this.width;
	}

	public final void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	/**
	 * This is the only method that changes loadCount, and it resets it to zero, the same value it
	 * has after construction.
	 */
	public final void resetLoadCount() {
		this.loadCount = 0;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final String getLocalPath() {
		return this.localPath;
	}
}

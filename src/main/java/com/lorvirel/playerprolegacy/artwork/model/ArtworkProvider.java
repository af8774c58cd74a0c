/*
 * Mutable pair of strings naming an artwork provider and its license, each null until set.
 * ArtworkInfo and ArtworkSet keep these records in their attribution lists.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public final class ArtworkProvider {
	private String provider;
	private String license;

	public ArtworkProvider() {}

	public final String getProvider() {
		return this.provider;
	}

	public final void setProvider(String provider) {
		this.provider = provider;
	}

	public final String getLicense() {
		return this.license;
	}

	public final void setLicense(String license) {
		this.license = license;
	}
}

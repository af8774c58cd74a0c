/*
 * Plain mutable record of four text fields (title, author, license, website) with no validation.
 * Each field stays null until its setter runs, and ArtworkInfo.addTrack collects instances of it
 * in its track list.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public final class ArtworkDetails {
	private String title;
	private String author;
	private String license;
	private String website;

	public ArtworkDetails() {}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getAuthor() {
		return this.author;
	}

	public final void setAuthor(String author) {
		this.author = author;
	}

	public final String getLicense() {
		return this.license;
	}

	public final void setWebsite(String website) {
		this.website = website;
	}

	public final void setLicense(String license) {
		this.license = license;
	}
}

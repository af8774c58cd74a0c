/*
 * Mutable record of a single external link: host, label, URL and type strings, each null until
 * set. Only the URL has a getter, and ArtworkInfo and ArtworkSet gather these records through
 * addLink.
 */
package com.lorvirel.playerprolegacy.artwork.model;

public final class ArtworkLink {
	private String host;
	private String label;
	private String url;
	private String type;

	public ArtworkLink() {}

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setType(String type) {
		this.type = type;
	}
}

/*
 * Collects what is known about one piece of artwork: description, credits, source, URL, an image
 * map, and three lists of links, attributions (ArtworkProvider) and tracks (ArtworkDetails). Each
 * add method creates its list on first use, so the matching list getter returns null until
 * something has been added.
 */
package com.lorvirel.playerprolegacy.artwork.model;

import java.util.ArrayList;
import java.util.List;

public final class ArtworkInfo {
	/**
	 * Shared instance built with the no-argument constructor, so all of its fields start as null.
	 */
	public static final ArtworkInfo DEFAULT = new ArtworkInfo();
	private String credits;
	private String description;
	private ArtworkImageMap imageMap;
	private List links;
	private List attributions;
	private List tracks;
	private String source;
	private String url;

	public ArtworkInfo() {}

	/**
	 * Returns null when no image map has been set, and also when the map has no entry for the
	 * requested size.
	 */
	public final ArtworkImage getImage(ImageSize size) {
		return this.imageMap != null?this.imageMap.getImage(size):null;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setImageMap(ArtworkImageMap imageMap) {
		this.imageMap = imageMap;
	}

	public final void addLink(ArtworkLink link) {
		if(this.links == null) {
			this.links = new ArrayList();
		}

		this.links.add(link);
	}

	public final void addAttribution(ArtworkProvider artworkProvider) {
		if(this.attributions == null) {
			this.attributions = new ArrayList();
		}

		this.attributions.add(artworkProvider);
	}

	public final void addTrack(ArtworkDetails artworkDetails) {
		if(this.tracks == null) {
			this.tracks = new ArrayList();
		}

		this.tracks.add(artworkDetails);
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final List getLinks() {
		return this.links;
	}

	public final void setCredits(String credits) {
		this.credits = credits;
	}

	public final List getAttributions() {
		return this.attributions;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final List getTracks() {
		return this.tracks;
	}

	public final String getPrimaryCredit() {
		if(this.credits != null) {
			// 44 is the char code for a comma, so credits of "X, Y" give "X". Credits with no
			// comma are returned whole, and null credits give null.
			int pos = this.credits.indexOf(44);
			if(pos != -1) {
				return this.credits.substring(0, pos);
			}
		}

		return this.credits;
	}
}

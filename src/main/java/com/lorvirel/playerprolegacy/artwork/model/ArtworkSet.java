/*
 * Holds a description, a URL, an image map, and lists of links and attributions for a set of
 * artwork. As in ArtworkInfo, each list is created on its first add call, so getLinks and
 * getAttributions return null until then.
 */
package com.lorvirel.playerprolegacy.artwork.model;

import java.util.ArrayList;
import java.util.List;

public final class ArtworkSet {
	/**
	 * Shared instance in which every field is null.
	 */
	public static final ArtworkSet DEFAULT = new ArtworkSet();
	private String description;
	private ArtworkImageMap imageMap;
	private List links;
	private List attributions;
	private String url;

	public ArtworkSet() {}

	/**
	 * Returns null when no map has been set or the map lacks that size.
	 */
	public final ArtworkImage getImage(ImageSize size) {
		return this.imageMap != null?this.imageMap.getImage(size):null;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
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

	public final List getLinks() {
		return this.links;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final List getAttributions() {
		return this.attributions;
	}
}

/*
 * SAX handler that turns a Flickr photo list reply into ArtworkImageMap entries. The photos
 * element supplies the page and total counts as raw strings. Each photo element inside it becomes
 * one map holding a single image, which is added to the list when the photo's end tag closes. All
 * data comes from attributes, so text content is ignored. FlickrArtFetcher reads getPhotos,
 * getPages and getTotal after parsing ends.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class PhotoListHandler extends DefaultHandler {
	/**
	 * True between the start and end of photos; photo elements outside it are ignored.
	 */
	private boolean inPhotos;
	private ArtworkImageMap currentPhoto;
	private List photos = new ArrayList();
	private String pages;
	private String total;

	public PhotoListHandler() {
		super();
	}

	/**
	 * Returns -1 for a missing or non-numeric value, so a null width becomes -1.
	 */
	private static int parseIntOrDefault(String s) {
		int result = -1;
		try {
			result = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			// Do nothing
		}
		return result;
	}

	public final List getPhotos() {
		return photos;
	}

	public final String getPages() {
		return pages;
	}

	public final String getTotal() {
		return total;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if(inPhotos) {
			if(localName.equals("photos")) {
				inPhotos = false;
			} else if(localName.equals("photo")) {
				// Null when the photo had no usable URL, so such photos never reach the list.
				if(currentPhoto != null) {
					photos.add(currentPhoto);
					currentPhoto = null;
				}
			}
		}
	}

	@Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) {
		if(localName.equals("photos")) {
			inPhotos = true;
			pages = attributes.getValue("pages");
			total = attributes.getValue("total");
		} else if(inPhotos) {
			if(localName.equals("photo")) {
				// Tries the URL attributes in the order s, m, o, t, sq and keeps the first
				// non-empty one, tagging it MEDIUM, LARGE, ORIGINAL, SMALL or SMALL. Width and
				// height come from the same suffix, so a photo with only url_t and url_sq uses
				// url_t with width_t and height_t as SMALL.
				ImageSize size = ImageSize.MEDIUM;
				String url = attributes.getValue("url_s");
				String width = attributes.getValue("width_s");
				String height = attributes.getValue("height_s");
				if(url == null || url.length() == 0) {
					size = ImageSize.LARGE;
					url = attributes.getValue("url_m");
					width = attributes.getValue("width_m");
					height = attributes.getValue("height_m");
					if(url == null || url.length() == 0) {
						size = ImageSize.ORIGINAL;
						url = attributes.getValue("url_o");
						width = attributes.getValue("width_o");
						height = attributes.getValue("height_o");
						if(url == null || url.length() == 0) {
							size = ImageSize.SMALL;
							url = attributes.getValue("url_t");
							width = attributes.getValue("width_t");
							height = attributes.getValue("height_t");
							if(url == null || url.length() == 0) {
								size = ImageSize.SMALL;
								url = attributes.getValue("url_sq");
								width = attributes.getValue("width_sq");
								height = attributes.getValue("height_sq");
							}
						}
					}
				}
				// No size had a URL: currentPhoto stays null, and endElement skips this photo.
				if(url == null || url.length() <= 0) {
					return;
				}
				currentPhoto = new ArtworkImageMap();
				ArtworkImage image = new ArtworkImage();
				image.setUrl(url);
				image.setWidth(parseIntOrDefault(width));
				image.setHeight(parseIntOrDefault(height));
				image.setSize(size);
				// The title goes into the mime type field and the view count into the sample size
				// field, -1 when absent.
				image.setMimeType(attributes.getValue("title"));
				image.setSampleSize(parseIntOrDefault(attributes.getValue("views")));
				image.resetLoadCount();
				currentPhoto.putImage(size, image);
			}
		}
	}
}

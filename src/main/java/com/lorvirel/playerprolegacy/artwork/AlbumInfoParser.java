/*
 * SAX handler that builds one ArtworkInfo from an album info XML response. Boolean flags track
 * whether parsing is inside the album, an image, a track, a track's artist, a tag or the wiki.
 * startElement sets the flags and turns on capture for wanted elements, and characters buffers
 * text only while capture is on. endElement stores the buffer into the object the flags select and
 * then clears it. Tracks, tags and the wiki are each built in their own object and attached to the
 * album when their closing element arrives. getAlbum returns null if no album element was seen.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkDetails;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkLink;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkProvider;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AlbumInfoParser extends DefaultHandler {
	
    private boolean inAlbum;
    private boolean inImage;
    private boolean inTrack;
    private boolean inTrackArtist;
    private boolean inTag;
    private boolean inWiki;
    private boolean capturing;
    
    /**
     * Holds the text of the element being captured. It is emptied at each element end where
     * capture was on.
     */
    private StringBuilder textBuffer;
    
    private ArtworkInfo album;
    private ArtworkImage image;
    private ArtworkLink wiki;
    private ArtworkProvider tag;
    private ArtworkDetails track;
    
	public AlbumInfoParser() {
		textBuffer = new StringBuilder();
	}
	
	public final ArtworkInfo getAlbum() {
		return album;
	}

	@Override
	public final void characters(char[] chars, int start, int length) {
		// A parser may deliver one element's text over several calls, so chunks are appended
		// rather than assigned.
		if (capturing) {
			textBuffer.append(chars, start, length);
		}
	}

	@Override
	public final void endElement(String uri, String name, String rawName) {
        // Branch order matters: the flag tests keep a name or url inside a track or tag from
        // overwriting the album's fields. For example, a tag's name goes to setProvider, not
        // setDescription.
        if (name.equals("album")) {
            inAlbum = false;
        } else if (inAlbum && name.equals("releasedate")) {
        	// Album-level fields map as releasedate to credits, name to description, artist to url
        	// and url to source. Only the release date is trimmed.
        	album.setCredits(textBuffer.toString().trim());
        } else if (inAlbum && !inTrack && !inTag && name.equals("name")) {
        	album.setDescription(textBuffer.toString());
        } else if (inAlbum && !inTrack && name.equals("artist")) {
        	album.setUrl(textBuffer.toString());
        } else if (inAlbum && !inTrack && !inTag && name.equals("url")) {
        	album.setSource(textBuffer.toString());
        } else if (inAlbum && inImage && name.equals("image")) {
        	inImage = false;
        	image.setUrl(textBuffer.toString());
        	// Each captured image replaces the album's image map with a new one holding just that
        	// image under its size key.
        	ArtworkImageMap imageMap = new ArtworkImageMap();
        	imageMap.putImage(image.getSize(), image);
        	album.setImageMap(imageMap);
        } else if (inWiki && name.equals("published")) {
        	wiki.setLabel(textBuffer.toString());
        } else if (inWiki && name.equals("summary")) {
        	wiki.setHost(textBuffer.toString());
        } else if (inWiki && name.equals("content")) {
        	wiki.setUrl(textBuffer.toString());
        } else if (inWiki && name.equals("wiki")) {
        	inWiki = false;
        	album.addLink(wiki);
        } else if (inTag && name.equals("name")) {
        	tag.setProvider(textBuffer.toString());
        } else if (inTag && name.equals("url")) {
        	tag.setLicense(textBuffer.toString());
        } else if (inTag && name.equals("tag")) {
        	inTag = false;
        	album.addAttribution(tag);
        } else if (inTrack && name.equals("track")) {
        	inTrack = false;
        	album.addTrack(track);
        } else if (inTrackArtist && name.equals("artist")) {
        	// Closing the track's artist lets the track's own name, duration and url be captured
        	// again.
        	inTrackArtist = false;
        } else if (inTrack && !inTrackArtist && name.equals("name")) {
        	track.setAuthor(textBuffer.toString());
        } else if (inTrack && !inTrackArtist && name.equals("duration")) {
        	track.setWebsite(textBuffer.toString());
        } else if (inTrack && !inTrackArtist && name.equals("url")) {
        	track.setLicense(textBuffer.toString());
        }
		
		// Clearing here means each captured element starts with an empty buffer.
		if (capturing) {
            capturing = false;
            textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public final void startElement(String uri, String name, String rawName, Attributes attributes) {
		if (name.equals("album")) {
            inAlbum = true;
            album = new ArtworkInfo();
		} else if (inAlbum && !inTag && !inTrack &&
				(name.equals("name") || name.equals("url") || name.equals("artist") || 
				name.equals("releasedate"))) {
			capturing = true;
		} else if (inAlbum && name.equals("image") && "mega".equals(attributes.getValue("size"))) {
            // Only the image whose size attribute is "mega" is kept. Its width and height are set
            // to -1 and its size to LARGE.
            inImage = true;
            image = new ArtworkImage();
            image.setWidth(-1);
            image.setHeight(-1);
            image.setSize(ImageSize.LARGE);
            capturing = true;
		} else if (inAlbum && name.equals("wiki")) {
            inWiki = true;
            wiki = new ArtworkLink();
            // Links built from the wiki element are typed "Last.fm". Published, summary and
            // content go to label, host and url.
            wiki.setType("Last.fm");
		} else if (inWiki && (name.equals("published") || name.equals("summary") || name.equals("content"))) {
			capturing = true;
		} else if (inAlbum && name.equals("track")) {
			inTrack = true;
			track = new ArtworkDetails();
			// The track's rank attribute becomes its title; Attributes.getValue yields null if it
			// is absent. Name, duration and url later go to author, website and license.
			track.setTitle(attributes.getValue("rank"));
		} else if (inTrack && !inTrackArtist && (name.equals("name") || name.equals("duration") || name.equals("url"))) {
			capturing = true;
		} else if (inTrack && name.equals("artist")) {
			// While this flag is set, the capture branch above is skipped, so the text of the
			// track artist's children is ignored.
			inTrackArtist = true;
		} else if (inAlbum && name.equals("tag")) {
			inTag = true;
			tag = new ArtworkProvider();
		} else if (inTag && (name.equals("name") || name.equals("url"))) {
			capturing = true;
		}
	}

}

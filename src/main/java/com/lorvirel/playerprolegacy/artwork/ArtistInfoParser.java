/*
 * SAX handler that builds one ArtworkSet from an artist info XML response. Flags record whether
 * parsing is inside the artist, its similar list, an image, a tag or the bio. startElement sets
 * them and turns on capture, and characters buffers text while capture is on. endElement writes
 * the buffer into the artist, the bio link or the current tag, then clears it. The bio and each
 * tag are attached to the artist when their closing element is reached, and getArtist returns null
 * if no artist element was seen.
 */
package com.lorvirel.playerprolegacy.artwork;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkImage;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkImageMap;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkLink;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkProvider;
import com.lorvirel.playerprolegacy.artwork.model.ArtworkSet;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ArtistInfoParser extends DefaultHandler {
	
    private boolean inArtist;
    /**
     * Artist elements nested under similar must not start a new ArtworkSet or end the main one, so
     * the artist branches in both callbacks test this flag first.
     */
    private boolean inSimilar;
    private boolean inImage;
    private boolean inTag;
    private boolean inBio;
    private boolean capturing;
    
    private StringBuilder textBuffer;
    
    private ArtworkSet artist;
    private ArtworkImage image;
    private ArtworkLink bio;
    private ArtworkProvider tag;
    
	public ArtistInfoParser() {
		textBuffer = new StringBuilder();
	}
	
	public final ArtworkSet getArtist() {
		return artist;
	}

	@Override
	public final void characters(char[] chars, int start, int length) {
		// Text may arrive in several chunks for one element, so it is appended.
		if (capturing) {
			textBuffer.append(chars, start, length);
		}
	}

	@Override
	public final void endElement(String uri, String name, String rawName) {
        if (!inSimilar && name.equals("artist")) {
            inArtist = false;
        } else if (inArtist && name.equals("similar")) {
        	inSimilar = false;
        } else if (inArtist && !inSimilar && !inTag && name.equals("name")) {
        	artist.setUrl(textBuffer.toString());
        } else if (inArtist && !inSimilar && !inTag && name.equals("url")) {
        	artist.setDescription(textBuffer.toString());
        } else if (inArtist && !inSimilar && inImage && name.equals("image")) {
        	inImage = false;
        	image.setUrl(textBuffer.toString());
        	// Each kept image replaces the whole image map with one holding just that image.
        	ArtworkImageMap imageMap = new ArtworkImageMap();
        	imageMap.putImage(image.getSize(), image);
        	artist.setImageMap(imageMap);
        } else if (inBio && name.equals("published")) {
        	bio.setLabel(textBuffer.toString());
        } else if (inBio && name.equals("summary")) {
        	bio.setHost(textBuffer.toString());
        } else if (inBio && name.equals("content")) {
        	bio.setUrl(textBuffer.toString());
        } else if (inBio && name.equals("bio")) {
        	inBio = false;
        	// The bio becomes a link on the artist once its closing element is seen. Published,
        	// summary and content fill its label, host and url.
        	artist.addLink(bio);
        } else if (inTag && name.equals("name")) {
        	tag.setProvider(textBuffer.toString());
        } else if (inTag && name.equals("url")) {
        	tag.setLicense(textBuffer.toString());
        } else if (inTag && name.equals("tag")) {
        	inTag = false;
        	// The tag's name and url fill provider and license before the tag is attached.
        	artist.addAttribution(tag);
        }
		
		// Clearing only when capture was on keeps the buffer empty at the start of each captured
		// element.
		if (capturing) {
            capturing = false;
            textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public final void startElement(String uri, String name, String rawName, Attributes attributes) {
		if (!inSimilar && name.equals("artist")) {
            inArtist = true;
            artist = new ArtworkSet();
		} else if (inArtist && name.equals("similar")) {
			inSimilar = true;
		} else if (inArtist && !inSimilar && !inTag && (name.equals("name") || 
		    name.equals("url"))) {
			capturing = true;
		} else if (inArtist && !inSimilar && name.equals("image") && "extralarge".equals(attributes.getValue("size"))) {
            // Only the image whose size attribute is "extralarge" is kept. It is marked LARGE with
            // width and height -1.
            inImage = true;
            image = new ArtworkImage();
            image.setWidth(-1);
            image.setHeight(-1);
            image.setSize(ImageSize.LARGE);
            capturing = true;
		} else if (inArtist && name.equals("bio")) {
            inBio = true;
            bio = new ArtworkLink();
            // Bio links are typed "Last.fm".
            bio.setType("Last.fm");
		} else if (inBio && (name.equals("published") || name.equals("summary") || name.equals("content"))) {
			capturing = true;
		} else if (inArtist && name.equals("tag")) {
			inTag = true;
			tag = new ArtworkProvider();
		} else if (inTag && (name.equals("name") || name.equals("url"))) {
			capturing = true;
		}
	}

}

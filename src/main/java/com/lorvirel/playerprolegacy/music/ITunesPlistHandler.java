/*
 * Streams an iTunes plist through SAX and turns each track dict into a call to the owning import
 * task. A key element's text sets one of the reading flags, and the next value element of the
 * expected type fills the matching field. Each dict start resets the per-track fields, and a dict
 * end hands the collected values to addRating and then reportProgress.
 */
package com.lorvirel.playerprolegacy.music;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ITunesPlistHandler extends DefaultHandler {
		/**
		 * Set at each dict start and cleared by the next dict end, so an enclosing dict that
		 * closes right after a track dict does not report a second time.
		 */
		private boolean inDict;
		/**
		 * True only while inside a key or an expected value element, so text outside them, such as
		 * indentation, never reaches the buffer.
		 */
		private boolean reading;
		/**
		 * Each of these flags marks the value announced by the last recognised key, and stays set
		 * until an element of the expected type (string or integer) ends.
		 */
		private boolean readingName;
		private boolean readingAlbum;
		private boolean readingArtist;
		private boolean readingPlayCount;
		private boolean readingPlayDate;
		private boolean readingRating;
		private boolean readingLocation;
		private int trackCount;
		private StringBuilder buffer;
		private ImportRatingsTask owner;
		private String name;
		private String artist;
		private String album;
		private String location;
		private int rating;
		private int playCount;
		private int skipCount;
		private long playDate;
		
		public ITunesPlistHandler(ImportRatingsTask owner) {
			this.owner = owner;
			this.buffer = new StringBuilder();
		}
		
	    @Override
	    public void characters(char[] chars, int start, int length) {
	    	if (reading) {
	    		buffer.append(chars, start, length);
	    	}
	    }

	    @Override
	    public void endElement(String uri, String localName, String qName) {
	    	if (localName.equals("key")) {
	    		String key = buffer.toString();
	    		if (key.equals("Name")) {
	    			readingName = true;
	    		} else if (key.equals("Artist")) {
	    			readingArtist = true;
	    		} else if (key.equals("Album")) {
	    			readingAlbum = true;
	    		} else if (key.equals("Play Date")) {
	    			readingPlayDate = true;
	    		} else if (key.equals("Play Count")) {
	    			readingPlayCount = true;
	    		} else if (key.equals("Rating")) {
	    			readingRating = true;
	    		} else if (key.equals("Location")) {
	    			readingLocation = true;
	    		}
	    	} else if (readingName && localName.equals("string")) {
    			readingName = false;
    			name = buffer.toString();
	    	} else if (readingAlbum && localName.equals("string")) {
    			readingAlbum = false;
    			album = buffer.toString();
	    	} else if (readingArtist && localName.equals("string")) {
    			readingArtist = false;
    			artist = buffer.toString();
	    	} else if (readingLocation && localName.equals("string")) {
    			readingLocation = false;
    			location = buffer.toString();
	    	} else if (readingPlayCount && localName.equals("integer")) {
    			readingPlayCount = false;
    			try {
    				playCount = Integer.valueOf(buffer.toString());
    			} catch (Exception ex) {}
	    	} else if (readingRating && localName.equals("integer")) {
    			readingRating = false;
    			try {
    				// Scales the 0 to 100 iTunes rating to 0 to 255, for example 80 * 2.55 = 204
    				// and 100 gives 255; text that does not parse leaves the 0 set at the dict
    				// start.
    				rating = Math.round(Integer.valueOf(buffer.toString()) * (255f / 100f));
    			} catch (Exception ex) {}
	    	} else if (readingPlayDate && localName.equals("integer")) {
    			readingPlayDate = false;
    			try {
    				// Play Date holds seconds; multiplying by 1000L makes the product a long, so
    				// 1300000000 becomes 1300000000000 ms without int overflow.
    				playDate = Integer.valueOf(buffer.toString()) * 1000L;
    			} catch (Exception ex) {}
	    	} else if (inDict && localName.equals("dict")) {
	    		inDict = false;
	    		// A track with neither an album nor an artist is passed over and not counted.
	    		if (album != null || artist != null || album != null) {
					owner.addRating(name, artist, album, playDate, rating, playCount, skipCount, location);
					owner.reportProgress(++trackCount);
	    		}
	    	}
	    	if (reading) {
	    		buffer.delete(0, buffer.length());
	    		reading = false;
	    	}
	    }

	    @Override
	    public void startElement(String uri, String localName, String qName, Attributes attributes) {
	    	// Any dict start, including the plist root and the Tracks container, clears the
	    	// per-track text fields and zeroes the numbers.
	    	if (localName.equals("dict")) {
	    		inDict = true;
	    		name = null;
	    		artist = null;
	    		album = null;
	    		location = null;
	    		rating = playCount = skipCount = 0;
	    		playDate = 0;
	    	} else if (localName.equals("key")) {
	    		reading = true;
	    	} else if (readingName && localName.equals("string")) {
	    		reading = true;
	    	} else if (readingAlbum && localName.equals("string")) {
	    		reading = true;
	    	} else if (readingArtist && localName.equals("string")) {
	    		reading = true;
	    	} else if (readingPlayCount && localName.equals("integer")) {
	    		reading = true;
	    	} else if (readingRating && localName.equals("integer")) {
	    		reading = true;
	    	} else if (readingPlayDate && localName.equals("integer")) {
	    		reading = true;
	    	} else if (readingLocation && localName.equals("string")) {
	    		reading = true;
	    	}
	    }
	}

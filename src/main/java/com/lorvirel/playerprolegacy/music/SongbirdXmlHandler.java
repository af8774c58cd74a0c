/*
 * Streams a Songbird properties XML file through SAX and turns each mediaitem into a call to the
 * owning import task. The text of every child element of an item is collected, then stored when
 * the element ends in the field named by its tag. The end of the mediaitem passes the collected
 * values to addRating with no location and reports progress.
 */
package com.lorvirel.playerprolegacy.music;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class SongbirdXmlHandler extends DefaultHandler {
	private boolean inItem;
	private boolean reading;
	private int itemCount;
	private StringBuilder buffer;
	private ImportRatingsTask owner;
	private String artist;
	private String album;
	private String track;
	private int rating;
	private int playCount;
	private int skipCount;
	private long playDate;
	
	public SongbirdXmlHandler(ImportRatingsTask owner) {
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
    	if (inItem) {
	    	if (reading) {
	    		reading = false;
	    		// An empty child such as <play-count/> leaves the value reset at the item start, 0
	    		// or null.
	    		if (buffer.length() > 0) {
	    			try {
		    			if (localName.equals("last-played")) {
		    				playDate = Long.valueOf(buffer.toString());
		    			} else if (localName.equals("artist")) {
		    				artist = buffer.toString();
		    			} else if (localName.equals("track")) {
		    				track = buffer.toString();
		    			} else if (localName.equals("album")) {
		    				album = buffer.toString();
		    			} else if (localName.equals("rating")) {
		    				// Converts 0 to 5 stars to the 0 to 255 scale: 4 gives 4 * 255 / 5 =
		    				// 204; text that does not parse is logged, and the field keeps its
		    				// value.
		    				rating = Byte.valueOf(buffer.toString()) * 255 / 5;
		    			} else if (localName.equals("play-count")) {
		    				playCount = Integer.valueOf(buffer.toString());
		    			} else if (localName.equals("skip-count")) {
		    				skipCount = Integer.valueOf(buffer.toString());
		    			}
	    			} catch (Exception e) {
	    				Log.e("SongBirdHandler", "Failed to parse: " + buffer.toString(), e);
	    			}
	    			buffer.delete(0, buffer.length());
	    		}
	    	} else if (localName.equals("mediaitem")) {
	    		// An item with no track, artist or album is skipped and not counted.
	    		if (track != null || artist != null || album != null) {
	    			owner.addRating(track, artist, album, playDate, rating, playCount, skipCount, null);
	    			owner.reportProgress(++itemCount);
	    		}
	    	}
    	}
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
    	if (localName.equals("mediaitem")) {
    		inItem = true;
    		playDate = 0;
    		artist = null;
    		album = null;
    		track = null;
    		playCount = skipCount = rating = 0;
    	} else if (inItem) {
    		reading = true;
    	}
    }
}

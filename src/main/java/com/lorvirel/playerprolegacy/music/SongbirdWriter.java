/*
 * Exports stats as a Songbird properties XML file in the PlayerPro/Stats folder. open writes the
 * declaration and opens the properties element, writeTrack appends one mediaitem per call, and
 * close ends that element and the stream. The calls must come in that order.
 */
package com.lorvirel.playerprolegacy.music;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

final class SongbirdWriter implements StatsWriter {
	private PrintWriter writer;
	
	public SongbirdWriter() {
	}

	@Override
	public void open() throws IOException {
        File rootDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Stats");
        if (!rootDir.exists()) {
        	if (!rootDir.mkdirs()) {
        		throw new IOException("Failed to create root dir");
        	}
        }
        Date now = new Date();
        String timestamp = MusicStatsHelper.TIMESTAMP_FORMAT.format(now);
    	// The exported_ prefix makes the import scan skip this file.
    	writer = new PrintWriter(
    			new BufferedWriter(new OutputStreamWriter(
    					new FileOutputStream(
    							new File(rootDir,
    									"exported_" + timestamp + "_Songbird.xml")),
    					"UTF-8"),
    				16384));
    	writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    	writer.println("<properties file-version=\"2.0\" write-last-played=\"true\" write-date-added=\"false\">");
	}

	@Override
	public boolean writeTrack(String artist, String title, String album,
			long playDate, long rating, long playCount, long skipCount, String location) {
    	writer.println("  <mediaitem>");
    	// The play date is written as raw milliseconds, which SongbirdXmlHandler reads back
    	// unchanged; a date of 0 or less becomes an empty element.
    	if (playDate > 0) {
    		writer.print("    <last-played>");
    		writer.print(playDate);
    		writer.println("</last-played>");
    	} else {
    		writer.println("    <last-played/>");
    	}

		// Missing or empty text fields become empty elements, and values that are present are
		// HTML-encoded so the XML stays valid.
		if (artist != null && artist.length() > 0) {
    		writer.print("    <artist>");
    		writer.print(TextUtils.htmlEncode(artist));
    		writer.println("</artist>");
		} else {
    		writer.println("    <artist/>");
		}

		if (title != null && title.length() > 0) {
    		writer.print("    <track>");
    		writer.print(TextUtils.htmlEncode(title));
    		writer.println("</track>");
		} else {
    		writer.println("    <track/>");
		}

		if (album != null && album.length() > 0) {
    		writer.print("    <album>");
    		writer.print(TextUtils.htmlEncode(album));
    		writer.println("</album>");
		} else {
    		writer.println("    <album/>");
		}

		writer.println("    <duration/>");

		writer.print("    <rating>");
		// Converts the 0 to 255 stored rating to 0 to 5 stars with rounding: 204 * 5 / 255 = 4,
		// and 127 gives 2.49, which rounds to 2.
		writer.print(Math.round(rating * 5f / 255f));
		writer.println("</rating>");

    	if (playCount > 0) {
    		writer.print("    <play-count>");
    		writer.print(playCount);
    		writer.println("</play-count>");
    	} else {
    		writer.println("    <play-count/>");
    	}

    	if (skipCount > 0) {
    		writer.print("    <skip-count>");
    		writer.print(skipCount);
    		writer.println("</skip-count>");
    	} else {
    		writer.println("    <skip-count/>");
    	}

		writer.println("  </mediaitem>");
		// Every call writes an item and returns true; the location argument is not written.
		return true;
	}

	@Override
	public void close() {
    	writer.println("</properties>");
    	writer.close();
	}

}

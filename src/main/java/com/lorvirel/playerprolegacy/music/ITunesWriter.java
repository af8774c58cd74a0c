/*
 * Exports stats as an iTunes-style plist file in the PlayerPro/Stats folder on external storage.
 * open creates the file and writes the header up to the opening Tracks dict, writeTrack appends
 * one keyed track dict per call, and close ends the open dicts and the plist and then closes the
 * stream. The three calls must come in that order, because writeTrack and close use the writer
 * that open creates.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class ITunesWriter implements StatsWriter {
	private PrintWriter writer;
	private SimpleDateFormat iTunesDateFormat;
	/**
	 * Running index used as both the track's dict key and its Track ID; it advances only when a
	 * track is written, so IDs start at 0 with no gaps.
	 */
	private int trackCount;
	
	public ITunesWriter() {
		// Plist dates are ISO 8601 in UTC.
		iTunesDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		iTunesDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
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
    	// The exported_ prefix makes the import scan in ImportRatingsTask skip this file, and
    	// UTF-8 matches the XML declaration written next.
    	writer = new PrintWriter(
    			new BufferedWriter(new OutputStreamWriter(
    					new FileOutputStream(
    							new File(rootDir,
    									"exported_" + timestamp + "_Itunes.xml")),
    					"UTF-8"),
    				16384));
    	writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    	writer.println("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
    	writer.println("<plist version=\"1.0\">");
    	writer.println("  <dict>");
    	writer.println("    <key>Major Version</key><integer>1</integer>");
    	writer.println("    <key>Minor Version</key><integer>1</integer>");
    	writer.println("    <key>Application Version</key><string>4.1.1</string>");
    	writer.println("    <key>Tracks</key>");
    	writer.println("    <dict>");
	}

	@Override
	public boolean writeTrack(String artist, String title, String album,
			long playDate, long rating, long playCount, long skipCount, String location) {
		boolean result = false;
		// A track without a location writes nothing, returns false and leaves trackCount
		// unchanged.
		if (location != null) {
			writer.print("      <key>");
			writer.print(trackCount);
			writer.println("</key>");
			writer.println("      <dict>");
			writer.print("          <key>Track ID</key><integer>");
			writer.print(trackCount);
			writer.println("</integer>");
			if (title != null && title.length() > 0) {
				writer.print("          <key>Name</key><string>");
				// Text values are HTML-encoded, so characters such as & and < do not break the
				// XML.
				writer.print(TextUtils.htmlEncode(title));
				writer.println("</string>");
			}
			if (artist != null && artist.length() > 0) {
				writer.print("          <key>Artist</key><string>");
				writer.print(TextUtils.htmlEncode(artist));
				writer.println("</string>");
			}
			if (album != null && album.length() > 0) {
				writer.print("          <key>Album</key><string>");
				writer.print(TextUtils.htmlEncode(album));
				writer.println("</string>");
			}
			// The date is written twice: as whole seconds, e.g. 1300000000123 ms gives 1300000000,
			// which is the form ITunesPlistHandler reads back, and as an ISO UTC date built from
			// the full millisecond value.
			if (playDate > 0) {
				writer.print("          <key>Play Date</key><integer>");
				writer.print(playDate / 1000);
				writer.println("</integer>");
				writer.print("          <key>Play Date UTC</key><date>");
				writer.print(iTunesDateFormat.format(new Date(playDate)));
				writer.println("</date>");
			}
			writer.print("          <key>Play Count</key><integer>");
			writer.print(playCount);
			writer.println("</integer>");
			writer.print("          <key>Rating</key><integer>");
			// Converts the 0 to 255 stored rating to the 0 to 100 iTunes scale: 204 / 2.55 = 80,
			// and 255 gives 100.
			writer.print(Math.round(rating / 2.55f));
			writer.println("</integer>");
			writer.print("          <key>Location</key><string>");
			writer.print(TextUtils.htmlEncode(location));
			writer.println("</string>");
			writer.println("      </dict>");
			trackCount++;
			result = true;
		}
		return result;
	}

	@Override
	public void close() {
    	writer.println("    </dict>");
    	writer.println("  </dict>");
    	writer.println("</plist>");
    	writer.close();
	}

}

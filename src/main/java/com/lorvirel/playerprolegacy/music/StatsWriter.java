/*
 * Export format contract: call open, then writeTrack once per track, then close to end the file.
 */
package com.lorvirel.playerprolegacy.music;

import java.io.IOException;

interface StatsWriter {
	void open() throws IOException;
	boolean writeTrack(String artist, String title, String album,
			long playDate, long rating, long playCount, long skipCount, String location);
	void close();
}

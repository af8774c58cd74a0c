/*
 * Immutable value holder for one parsed playlist track: all four fields are final, and the
 * constructor sets them once without checking them.
 */
package com.lorvirel.playerprolegacy.playlist;

/**
 * One track of a playlist backup file: its title, its path as written in the file, its file name
 * and its length in seconds (-1 when unknown).
 */
final class PlaylistEntry
{
	final String title;
	final String path;
	final String fileName;
	final long duration;

	PlaylistEntry(String title, String path, String fileName, long duration)
	{
		this.title = title;
		this.path = path;
		this.fileName = fileName;
		this.duration = duration;
	}
}

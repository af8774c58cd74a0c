package com.lorvirel.playerprolegacy.music;

/**
 * One requested rating change; the names are normalised the same way as in TrackKey, so a matching
 * TrackKey built from the same strings equals the key setRating caches.
 */
public final class RatingUpdate {
	public final String title;
	public final String artist;
	public final String album;
	public final String path;
	public final int rating;
	
	public RatingUpdate(String _title, String _artist, String _album, String _path, int _rating) {
		title = ("<unknown>".equals(_title)) ? "unknown" : _title;
		artist = ("<unknown>".equals(_artist)) ? "unknown" : _artist;
		album = ("<unknown>".equals(_album)) ? "unknown" : _album;
		path = _path;
		rating = _rating;
	}
}
